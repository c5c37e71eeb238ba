package com.solvonor.xinkaishi.activity.base.view.listener;

/**
 * Callbacks of a photo preview: the photo at this path was tapped or removed.
 */
public interface MultiPhotoOnFragmentInteractionListener {

    /**
     * PhotoPreview passes the file path it was given in init.
     */
    void onImageClicked(String path);

    void onPhotoDeleted(String path);
}
