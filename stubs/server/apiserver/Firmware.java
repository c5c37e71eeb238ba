// Stands in for the app's backend: the band firmware files the update screen downloads.
// The "ota" entries of data.json name their images as {base}files/ota/<name>.img; the files route
// (GET files/{id}/{name}, Accounts.java) serves them by the id "ota". The image is a fixed
// pseudo-random byte pattern of IMAGE_SIZE bytes.
package apiserver;

public final class Firmware {

    public static final int IMAGE_SIZE = 1000;

    private Firmware() {
    }

    static void routes(ApiServer s) {
        s.store().files.put("ota", new Object[]{"band.img", "application/octet-stream", image()});
    }

    /** The firmware image served under files/ota/. */
    public static byte[] image() {
        byte[] b = new byte[IMAGE_SIZE];
        int x = 0x5A17;
        for (int i = 0; i < b.length; i++) {
            x = x * 1103515245 + 12345;
            b[i] = (byte) (x >>> 16);
        }
        return b;
    }
}
