/*
 * Shows the mall home screen: a two-column grid of hot products whose first row is a full-width
 * header holding the user's score and cart summary, a server-styled background, a banner carousel
 * and a four-column tag grid. Home data loads when the view is first created, on swipe-to-refresh,
 * and on a start more than a day after the previous start; user data loads on every resume and
 * refresh. Scrolling near the end of the grid pages in more products until an empty page sets a
 * stop flag. Every Retrofit call is kept in one list so onDetach can cancel it, and clicks are
 * passed to the host activity through OnFragmentInteractionListener.
 */
package com.solvonor.xinkaishi.activity.mall;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.KaishiRecyclerAdapter;
import com.solvonor.xinkaishi.activity.base.view.listener.EndlessRecyclerOnScrollListener;
import com.solvonor.xinkaishi.activity.mall.util.GridLayoutItemDecoration;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.bean.MallHomeBean;
import com.solvonor.xinkaishi.bean.MallHomeDataHotProductBean;
import com.solvonor.xinkaishi.bean.MallHomeDataMainTagsBean;
import com.solvonor.xinkaishi.bean.MallHomeDataTopBannerBean;
import com.solvonor.xinkaishi.bean.MallStyleConfig;
import com.solvonor.xinkaishi.bean.MallUserDataBean;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;
import com.solvonor.xinkaishi.bean.dashboard.ActionTypeEnum;
import com.solvonor.xinkaishi.bean.dashboard.BannerView;
import com.solvonor.xinkaishi.domain.action.ActionDomain;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.CollectionUtil;
import com.solvonor.xinkaishi.util.DisplayUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;
import com.solvonor.xinkaishi.util.Util;
import com.sina.weibo.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The host activity must implement OnFragmentInteractionListener; onAttach enforces this by
 * casting the context.
 */
public class MallFragment extends Fragment {
    private static final String TAG = "MallFragment";
    private OnFragmentInteractionListener mListener;
    /**
     * Each enqueued call, including load-more pages and banner-click reports, is added here so
     * onDetach can cancel whatever is still pending and empty the list.
     */
    private ArrayList<Call<?>> callList = new ArrayList<>();

    private RecyclerView mGoodsRecyclerView;

    private RecyclerView mMallShopClassRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private GoodsAdapter adapter;
    private EndlessRecyclerOnScrollListener mEndlessScrollListener;
    /**
     * Set when a load-more page comes back null or empty; while set, the scroll listener's
     * onLoadMore does nothing. onDataRefresh and initViews clear it so paging resumes after a
     * reload.
     */
    private boolean mNoMoreItems;
    /**
     * Inflated once and kept for the fragment's lifetime, so the grid, its adapters and the loaded
     * data survive view recreation.
     */
    private View rootView;
    private ViewGroup mBannerContainer;

    private MainTagsAdapter tagAdapter;

    private ImageView mImageBg1,mImageBg2,mScoreIcon, mCartIcon;

    private View mLine1;
    private LinearLayout mShoppingCatLayout;
    private TextView mTxtMyXinbi, mTxtMyShoppingCat, mTxtMyShoppingCatNum;
    private ViewGroup mXinbiLayout;
    /**
     * Colour string for tag names, chosen by changeMallShowStyle and read by MainTagsHolder.init;
     * it must be set before tags are bound, which is why the home response applies the style
     * before replacing the tags.
     */
    private String mTagColor;
    /**
     * Header row of the goods grid; every header widget found in findViews lives inside it, so the
     * banner, tags and score and cart row appear only after GoodsAdapter has taken it as its
     * header.
     */
    private View headerView;

    /**
     * Time in milliseconds of the last onStart, or of construction, used to decide the daily
     * reload.
     */
    private long lastRefresh;
    /**
     * True after the first inflation and false once a home response succeeds; onViewCreated
     * reloads only while it is true, so a failed first load is retried the next time the view is
     * created.
     */
    private boolean needRefresh;


    /**
     * Starting the clock at construction keeps the first onStart, which follows onViewCreated,
     * from triggering a second home load on top of the one initViews already made.
     */
    public MallFragment() {
        // Required empty public constructor
        lastRefresh = System.currentTimeMillis();
        needRefresh = false;
    }

    public static MallFragment newInstance() {
        MallFragment fragment = new MallFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and listener setup happen only on the first call; later calls return the same
        // view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mall, container, false);
            mGoodsRecyclerView=rootView.findViewById(R.id.goods_recycleview);
            mSwipeRefreshLayout= rootView.findViewById(R.id.mSwipeRefreshLayout);

            // Inflated without a parent; GoodsAdapter.addHeaderView later gives it match-parent
            // width and wrap-content height.
            headerView = inflater.inflate(R.layout.fragment_mall_header, null);

            findViews(headerView);
            needRefresh = true;
        }


        // A view can have only one parent, and Android throws when adding a view that still has
        // one, so the kept rootView is detached from any earlier container before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();

        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads data only after a fresh inflation or after an earlier home load failed, not on
        // every view recreation.
        if (needRefresh) {
            initViews();
        }
    }

    /**
     * Wires the header widgets and both RecyclerViews; it must run only once, since each call
     * creates new adapters and adds another item decoration and scroll listener.
     */
    private void findViews(View view) {

        mMallShopClassRecyclerView = view.findViewById(R.id.mMallShopClassRecyclerView);
        mBannerContainer = view.findViewById(R.id.mall_banner_container);
        mImageBg1 = view.findViewById(R.id.mImageBg1);
        mImageBg2 = view.findViewById(R.id.mImageBg2);
        mScoreIcon = view.findViewById(R.id.mScoreIcon);
        mCartIcon = view.findViewById(R.id.mCartIcon);
        mLine1 = view.findViewById(R.id.mLine1);
        mXinbiLayout = view.findViewById(R.id.mXinbiLayout);
        mShoppingCatLayout = view.findViewById(R.id.mShoppingCatLayout);
        mTxtMyXinbi = view.findViewById(R.id.mTxtMyXinbi);
        mTxtMyShoppingCat = view.findViewById(R.id.mTxtMyShoppingCat);
        mTxtMyShoppingCatNum = view.findViewById(R.id.mTxtMyShoppingCatNum);


        // Clicks are ignored while no listener is attached, for example after onDetach has cleared
        // it.
        mXinbiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    KaishiApp.TrackerAllMixpanelEvent("Mall: View MyScore","Mall: View MyScore");
                    mListener.onMallXinbiClick();
                }
            }
        });

        mShoppingCatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    KaishiApp.TrackerAllMixpanelEvent("Mall: View MyShoppingCart","Mall: View MyShoppingCart");
                    // The cart URL is built from the selected endpoint's mall base, with the flag
                    // true as for other URLs built that way.
                    mListener.onMallShopCatClick(ApiGateway.getSelectedEndpoint().mall + "/gp/cart",true);
                }
            }
        });

        adapter = new GoodsAdapter(getActivity());
        mGoodsRecyclerView.setAdapter(adapter);


        // Two product columns; GoodsAdapter's span lookup widens the header to both.
        GridLayoutManager layoutManager=new GridLayoutManager(getActivity(),2);

        mGoodsRecyclerView.setLayoutManager(layoutManager);
        // Spacing of 5 dp is passed through Util.getPixelFromDp for both divider parameters.
        GridLayoutItemDecoration gridLayoutItemDecoration = new GridLayoutItemDecoration(2, 1);
        gridLayoutItemDecoration.setDivideParams((int)Util.getPixelFromDp(getActivity(), 5),(int)Util.getPixelFromDp(getActivity(), 5));
        mGoodsRecyclerView.addItemDecoration(gridLayoutItemDecoration);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.default_theme_orange, R.color.default_theme_green, R.color.default_theme_pink, R.color.default_theme_blue, R.color.default_theme_purple);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
               onDataRefresh();

            }
        });

        // Asks for another page only while mNoMoreItems is false; the listener is reset whenever a
        // home response replaces the product list.
        mEndlessScrollListener=new EndlessRecyclerOnScrollListener(layoutManager,2){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onLoadMore() {
                if(!mNoMoreItems){
                    onLoadMoreData();
                }
            }
        };

        mGoodsRecyclerView.addOnScrollListener(mEndlessScrollListener);
        tagAdapter = new MainTagsAdapter(getActivity());

        // Tags are laid out four per row inside the header.
        mMallShopClassRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mMallShopClassRecyclerView.setAdapter(tagAdapter);


    }

    private void onLoadMoreData(){
        // The offset is the number of products already shown: getItemCount counts the header, so
        // subtracting one leaves the data size, e.g. header plus 20 products gives 21, and the
        // next request asks for 20 starting at 20.
        Call<List<MallHomeDataHotProductBean>> call = KaishiApp.getApiService().getMallHome(adapter.getItemCount() - 1, 20L);
        callList.add(call);
        call.enqueue(new KaishiCallback<List<MallHomeDataHotProductBean>>(callList, getActivity(), false) {
            @Override
            protected void dismissProgress() {

            }

            @Override
            protected void success(Response<List<MallHomeDataHotProductBean>> response) {
                // A null or empty page marks the end of the list; a non-empty page is appended
                // after the current items.
                if(response.body()!=null && !response.body().isEmpty()){
                    adapter.addAll(response.body());
                }else{
                    mNoMoreItems=true;
                }
            }

        });
    }

    private void onDataRefresh(){
        // The reload is posted to the current thread's looper, so it runs after the refresh
        // callback returns; it re-enables paging and requests both user and home data.
        Handler handler=new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                mNoMoreItems=false;
                getMallUserData();
                getMallHomeData();
            }
        });
    }



    /**
     * Fetches the home payload and applies its parts in a fixed order: style, tags, products with
     * the header, then the banner.
     */
    private void getMallHomeData() {
        Call<MallHomeBean> call = KaishiApp.getApiService().getMallHome();
        call.enqueue(new KaishiCallback<MallHomeBean>(callList, getActivity(), false) {
            @Override
            protected void dismissProgress() {

            }

            @Override
            protected void success(Response<MallHomeBean> response) {
                // Only a successful response clears needRefresh; any other outcome is just logged,
                // so onViewCreated will try again.
                if (response.isSuccessful() && response.body().success) {
                    needRefresh = false;
                    if (response.body().data != null) {
                        // A missing style config falls back to a new MallStyleConfig, so the
                        // default look is applied instead of keeping the old one.
                        if (response.body().data.data != null && response.body().data.data.styleConfig != null) {
                            changeMallShowStyle(response.body().data.data.styleConfig);
                        } else {
                            changeMallShowStyle(null);
                        }


                        if(response.body().data.mainTags!=null){
                            tagAdapter.replaceAll(response.body().data.mainTags);
                        }

                        // Only a non-empty product list replaces the grid; an empty or missing
                        // list leaves the current products and header in place.
                        List<MallHomeDataHotProductBean> currentItems=new ArrayList<>();
                        if (response.body().data.hotProducts != null && !response.body().data.hotProducts.isEmpty()) {
                            currentItems = response.body().data.hotProducts;
                            // Resetting the endless listener before replacing the items lets
                            // paging start over from the new list.
                            mEndlessScrollListener.reset();
                            adapter.replaceAll(currentItems);
                            // addHeaderView throws if a header exists, so the header is added
                            // once, with the first non-empty product list.
                            if(!adapter.haveHeaderView()){
                                adapter.addHeaderView(headerView);
                            }
                        }

                        // The old carousel is removed before the new one is added, so repeated
                        // refreshes never stack banners.
                        if (response.body().data.bannerInfo != null && response.body().data.bannerInfo.banners != null) {
                            mBannerContainer.removeAllViews();
                            // The interval is multiplied by 1000 and truncated to int before
                            // reaching setAutoPlayInterval, e.g. 3 becomes 3000.
                            View banner = addBannerView(response.body().data.bannerInfo.banners, (int) (response.body().data.bannerInfo.bannerInterval * 1000));
                            mBannerContainer.addView(banner);
                        }
                    }
                } else {
                    LogUtil.e(getClass().getSimpleName(), "MallHomeData服务请求错误");
                }
            }

        });
        // Tracked after enqueue so onDetach can cancel the request.
        callList.add(call);

    }

    /**
     * Restyles the upper header part (background, score and cart icons and text colours) and the
     * lower part (tag text colour and background). Drawables and backgrounds are cleared first so
     * nothing from a previous style stays where the new one sets nothing, and the divider mLine1
     * is hidden.
     */
    private void changeMallShowStyle(MallStyleConfig model) {
        if (model == null) {
            model = new MallStyleConfig();
        }
        mImageBg2.setImageDrawable(null);
        mImageBg2.setBackgroundResource(0);
        mImageBg1.setImageDrawable(null);
        mImageBg1.setBackgroundResource(0);
        mCartIcon.setImageDrawable(null);
        mScoreIcon.setImageDrawable(null);
        Util.displayView(mLine1, false);

        // With neither colour nor image, a bundled drawable is used; otherwise the colour becomes
        // the view background and any image loads over it, so both can show at once.
        if (TextUtils.isEmpty(model.part1BgColor) && TextUtils.isEmpty(model.part1BgImg)) {
            KaishiApp.getPicasso().load(R.drawable.icon_mall_bg1).into(mImageBg1);
        } else {
            if (!TextUtils.isEmpty(model.part1BgColor)) {
                mImageBg1.setBackgroundColor(Color.parseColor(model.part1BgColor));
            }
            if (!TextUtils.isEmpty(model.part1BgImg)) {
                KaishiApp.getPicasso().load(model.part1BgImg).into(mImageBg1);
            }
        }

        // Each icon and text colour falls back to a bundled drawable or
        // R.color.default_title_color when the config leaves it empty.
        if (!TextUtils.isEmpty(model.scoreIcon)) {
            KaishiApp.getPicasso().load(model.scoreIcon).into(mScoreIcon);
        } else {
            KaishiApp.getPicasso().load(R.drawable.icon_mall_heartcion).into(mScoreIcon);
        }

        if (!TextUtils.isEmpty(model.scoreColor)) {
            mTxtMyXinbi.setTextColor(Color.parseColor(model.scoreColor));
        } else {
            mTxtMyXinbi.setTextColor(ContextCompat.getColor(getActivity(), R.color.default_title_color));
        }

        if (!TextUtils.isEmpty(model.cartColor)) {
            mTxtMyShoppingCat.setTextColor(Color.parseColor(model.cartColor));
        } else {
            mTxtMyShoppingCat.setTextColor(ContextCompat.getColor(getActivity(), R.color.default_title_color));
        }

        if (!TextUtils.isEmpty(model.cartIcon)) {
            KaishiApp.getPicasso().load(model.cartIcon).into(mCartIcon);
        } else {
            KaishiApp.getPicasso().load(R.drawable.icon_mall_shoppingcart).into(mCartIcon);
        }

        // Stored rather than applied, because MainTagsHolder reads it each time a tag is bound;
        // empty falls back to a fixed grey.
        if (!TextUtils.isEmpty(model.part2TxtColor)) {
            mTagColor = model.part2TxtColor;
        } else {
            mTagColor="#9c9c9c";
        }

        // Same rule as the upper part: defaults only when both colour and image are empty.
        if (TextUtils.isEmpty(model.part2BgColor) && TextUtils.isEmpty(model.part2BgImg)) {
            KaishiApp.getPicasso().load(R.drawable.icon_mall_bg2).into(mImageBg2);
        } else {
            if (!TextUtils.isEmpty(model.part2BgColor)) {
                mImageBg2.setBackgroundColor(Color.parseColor(model.part2BgColor));
            }
            if (!TextUtils.isEmpty(model.part2BgImg)) {
                KaishiApp.getPicasso().load(model.part2BgImg).into(mImageBg2);
            }
        }

    }

    /**
     * Fetches the score and cart summary shown in the header row.
     */
    private void getMallUserData() {
        Call<MallUserDataBean> call = KaishiApp.getApiService().getMallUserData();
        call.enqueue(new KaishiCallback<MallUserDataBean>(callList, getActivity(), false) {
            @Override
            protected void dismissProgress() {

                // Stops the swipe-refresh spinner; the home-data callback leaves it running, so
                // the spinner ends with this request.
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            protected void success(Response<MallUserDataBean> response) {
                if (response.isSuccessful() && response.body().success) {
                    if (response.body().data != null) {
                        // The score is formatted into the mall_my_xinbi string; the cart lines
                        // change only when cartSnapshot is present.
                        mTxtMyXinbi.setText(getString(R.string.mall_my_xinbi, response.body().data.score));
                        if(response.body().data.cartSnapshot!=null){
                            mTxtMyShoppingCat.setText(getString(R.string.mall_my_shoppingcat, response.body().data.cartSnapshot.allNum));
                            // The badge shows noViewNum and is made visible only when the cart
                            // holds at least one item.
                            if (response.body().data.cartSnapshot.allNum > 0) {
                                //用户购物车有商品
                                mTxtMyShoppingCatNum.setText(response.body().data.cartSnapshot.noViewNum + "");
                                Util.displayView(mTxtMyShoppingCatNum, true);
                            }
                        }
                    }
                } else {
                    LogUtil.e(getClass().getSimpleName(), "MallUserData服务请求错误");
                }
            }

        });
        callList.add(call);
    }

    @Override
    public void onStart() {
        super.onStart();
        // 24*60*60*1000 is 86,400,000 ms, one day. Math.abs makes a clock moved backwards count
        // too, e.g. a clock set back two days still gives a gap above one day and reloads.
        if (Math.abs(System.currentTimeMillis() - lastRefresh) > 24*60*60*1000L) {
            Logging.d(TAG, "refresh more than one day");
            initViews();
        } else {
            Logging.d(TAG, "not refresh less than one day");
        }
        // Updated on every start, so the day is counted from the previous start rather than from
        // the previous load.
        lastRefresh = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the score and cart counts are fetched again each time the
        // fragment returns to the foreground.
        getMallUserData();
        super.onResume();
    }


    /**
     * Resets the counters to 0 while home data loads; user data itself comes from onResume or a
     * swipe refresh.
     */
    private void initViews() {
        mNoMoreItems=false;
        mTxtMyXinbi.setText(getString(R.string.mall_my_xinbi, 0));
        mTxtMyShoppingCat.setText(getString(R.string.mall_my_shoppingcat, 0));
        getMallHomeData();
    }

    /**
     * Builds a new carousel view on each call; the caller replaces the previous one.
     */
    private View addBannerView(List<MallHomeDataTopBannerBean> banners, int bannerInterval) {
        DisplayUtil displayUtil = new DisplayUtil(getContext());
        int width = displayUtil.getScreenWidth();
        // Height is 172/375 of screen width with integer division, e.g. a 1080 px screen gives
        // 185760 / 375 = 495 px.
        int height = (width * 172) / 375;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dashboard_banner, null, false);
        BGABanner banner = (BGABanner) view.findViewById(R.id.dashboard_banner_raw);
        banner.getLayoutParams().height = height;
        final List<String> imageUrls = new ArrayList<>(banners.size());
        final List<String> contentStrs = new ArrayList<>(banners.size());
        // One empty caption per banner, so the caption and image lists passed to setData line up
        // one-to-one.
        CollectionUtil.loopList(banners, new CollectionUtil.Func<MallHomeDataTopBannerBean>() {
            @Override
            public void every(MallHomeDataTopBannerBean mallHomeDataTopBannerBean) {
                contentStrs.add("");
            }
        });
        CollectionUtil.loopList(banners, new CollectionUtil.Func<MallHomeDataTopBannerBean>() {
            @Override
            public void every(MallHomeDataTopBannerBean mallHomeDataTopBannerBean) {
                imageUrls.add(mallHomeDataTopBannerBean.imageUrl);
            }
        });
        // Each slide loads its image from banners by position rather than from the string model,
        // and skips loading when imageUrl is empty.
        banner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
            @Override
            public void fillBannerItem(BGABanner bgaBanner, ImageView imageView, String s, int i) {
                MallHomeDataTopBannerBean actionItem = banners.get(i);
                if (!TextUtils.isEmpty(actionItem.imageUrl)) {
                    KaishiApp.getPicasso().load(actionItem.imageUrl).into(imageView);
                }
            }
        });
        // Slides auto-play only when there is more than one banner.
        banner.setAutoPlayAble(banners.size() > 1);
        banner.setData(imageUrls, contentStrs);
        banner.setDelegate(new BGABanner.Delegate<ImageView, String>() {
            @Override
            public void onBannerItemClick(BGABanner bgaBanner, ImageView imageView, String s, int i) {
                final MallHomeDataTopBannerBean actionItem = banners.get(i);

                // Each click reports a banner view for the banner's objId and the current user's
                // id; the response is not used, and the call is tracked for cancellation.
                Call<String> call = KaishiApp.getApiService().insertBannerView(new BannerView(actionItem.objId, Global.getMe().getId()));
                call.enqueue(new KaishiCallback<String>(callList, getContext(), true) {
                    @Override
                    protected void dismissProgress() {

                    }


                    @Override
                    protected void success(Response<String> response) {

                    }
                });
                callList.add(call);

                ActionDomain actionDomain = new ActionDomain();

                ActionItem newActionItem = new ActionItem();
                newActionItem.objId = actionItem.objId;
                newActionItem.setType(actionItem.type);
                // Product banners open the mall product page built from objId; every other type
                // uses the banner's own url.
                if (actionItem.type==ActionTypeEnum.Product){
                    newActionItem.setUrl(ApiGateway.getSelectedEndpoint().mall + "/product/" + actionItem.objId);
                }else {
                    newActionItem.setUrl(actionItem.url);
                }

                // Both analytics values default to empty strings, so the event map always carries
                // bannerType and bannerId.
                String actionType = "";
                String objId = "";
                if (newActionItem.getType() != null) {
                    actionType = newActionItem.getType().name();
                }
                if (!TextUtils.isEmpty(newActionItem.objId)) {
                    objId = newActionItem.objId;
                }
                KaishiApp.TrackerAllMixpanelEvent("Mall: View Banner",null,"Mall: View Banner", MPHashMap.buildHashMap(new MPEntry<String, String>("bannerType", actionType), new MPEntry<String, String>("bannerId", objId)));
                // The rebuilt ActionItem is handed to ActionDomain.handleAction with the current
                // context.
                actionDomain.handleAction(getContext(), newActionItem);
            }
        });
        banner.setAutoPlayInterval(bannerInterval);
        banner.startAutoPlay();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any failure of the cast is rethrown as a ClassCastException naming the context.
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pending calls are cancelled and the list emptied; clearing mListener then turns every
        // click handler in this fragment into a no-op.
        CollectionUtil.loopList(callList, new CollectionUtil.Func<Call<?>>() {
            @Override
            public void every(Call<?> call) {
                call.cancel();
            }
        });
        callList.clear();
        mListener = null;
    }

    /**
     * Callbacks to the host; the boolean is true for URLs built from the selected endpoint's mall
     * base and false for a product's own link.
     */
    public interface OnFragmentInteractionListener {
        void onMallHotProductClick(String url, boolean isKaishiUrl);

        void onMallTagsClick(String url, boolean isKaishiUrl);

        void onMallShopCatClick(String url, boolean isKaishiUrl);

        void onMallXinbiClick();
    }


    /**
     * Binds the main tags into the four-column grid; with no header, adapter positions map
     * directly to items.
     */
    private class MainTagsAdapter extends KaishiRecyclerAdapter<MallHomeDataMainTagsBean>{
        private Context mContext;

        public MainTagsAdapter(Context context) {
            this.mContext=context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new MainTagsHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_mall_shop_class, null),viewGroup.getContext());
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if (viewHolder != null && viewHolder instanceof MainTagsHolder){
                MainTagsHolder vh=(MainTagsHolder)viewHolder;
                vh.init((MallHomeDataMainTagsBean) getItem(i),i);
            }
        }
    }

    private class MainTagsHolder extends RecyclerView.ViewHolder{
        private Context context;
        private final TextView mTagName;
        private final ImageView mTagImage;
        private final LinearLayout mTagLayout;

        public MainTagsHolder(View itemView, Context context) {
            super(itemView);
            this.context=context;
            mTagName=(TextView)itemView.findViewById(R.id.mTagName);
            mTagImage=(ImageView)itemView.findViewById(R.id.mTagImage);
            mTagLayout=(LinearLayout)itemView.findViewById(R.id.mTagLayout);
        }

        /**
         * Applies the shared tag colour, the name (empty when null) and the image scaled down to
         * at most 250 by 250 and center-cropped, with placeholder and error drawables.
         */
        private void init(final MallHomeDataMainTagsBean item, int position) {
            if (!TextUtils.isEmpty(mTagColor)) {
                mTagName.setTextColor(Color.parseColor(mTagColor));
            }
            mTagName.setText(TextUtils.isEmpty(item.name)?"":item.name);
            KaishiApp.getPicasso().load(item.imgUrl).resize(250, 250).onlyScaleDown().placeholder(R.drawable.pic_holder).centerCrop().error(R.drawable.icon_no_image).into(mTagImage);
            mTagLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        // The analytics event gets the tag name under "type" in one map and the
                        // tag id under "tagId" in the other; the click then opens the mall tag
                        // page for that id.
                        HashMap<String, Object> mixPanelSuperProperties = MPHashMap.buildHashMap(new MPEntry<String, Object>("type", item.name));
                        HashMap<String, Object> kaishiMixPanelSuperProperties = MPHashMap.buildHashMap(new MPEntry<String, String>("tagId", item.id));
                        KaishiApp.TrackerAllMixpanelEvent("Mall: View GoodsCategorie",mixPanelSuperProperties,"Mall: View GoodsCategorie",kaishiMixPanelSuperProperties);
                        mListener.onMallTagsClick(ApiGateway.getSelectedEndpoint().mall + "/product/tags/" + item.id, true);
                    }
                }
            });

        }
    }

    /**
     * Adapter for hot products with an optional single header at position 0. Data positions shift
     * by one while the header is present: header plus 3 products gives 4 rows, and row 2 binds
     * product 1.
     */
    private class GoodsAdapter extends KaishiRecyclerAdapter<MallHomeDataHotProductBean> {
        private View VIEW_HEADER;
        private RecyclerView mRecyclerView;
        /**
         * View-type codes; getItemViewType returns TYPE_HEADER only for position 0 while a header
         * exists.
         */
        private int TYPE_NORMAL = 1000;
        private int TYPE_HEADER = 1001;

        private Context mContext;

        public GoodsAdapter(Context context) {
            this.mContext = context;

        }

        @Override
        public int getItemViewType(int position) {
            return isHeaderView(position) ? TYPE_HEADER : TYPE_NORMAL;
        }

        private boolean isHeaderView(int position) {
            return haveHeaderView() && position == 0;
        }

        private boolean haveHeaderView() {
            return VIEW_HEADER != null;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The header type wraps the one shared header view; any type other than the two codes
            // yields null.
            return viewType == TYPE_NORMAL ? new GoodsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_mall_shop, null), parent.getContext()) : viewType == TYPE_HEADER ? new Header(VIEW_HEADER) : null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder != null && holder instanceof GoodsHolder){
                if (haveHeaderView()) {
                    // Converts the adapter position to a data index by skipping the header row.
                    position--;
                }
                GoodsHolder vh=(GoodsHolder) holder;
                vh.init((MallHomeDataHotProductBean)getItem(position),position);
            }
        }

        @Override
        public int getItemCount() {
            int count = dataSet.size();
            if (haveHeaderView()) {
                count++;
            }
            return count;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            try {
                // The assignment runs only while mRecyclerView is null, so only the first
                // RecyclerView is stored; the span lookup is then installed so a header added
                // earlier still spans the full width. Exceptions are printed, not rethrown.
                if (mRecyclerView==null && mRecyclerView != recyclerView) {
                    mRecyclerView = recyclerView;
                }
                ifGridLayoutManager();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Only one header is allowed and a second call throws IllegalStateException, which is why
         * getMallHomeData checks haveHeaderView first.
         */
        public void addHeaderView(View headerView) {
            if (haveHeaderView()) {
                throw new IllegalStateException("hearview has already exists!");
            } else {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                headerView.setLayoutParams(params);
                VIEW_HEADER = headerView;
                // The span lookup is installed before the insertion is announced, so the new row
                // at position 0 is laid out at full width.
                ifGridLayoutManager();
                notifyItemInserted(0);
            }
        }

        // Lets the header span the full grid width.
        private void ifGridLayoutManager() {
            // Nothing can be set until the adapter is attached; onAttachedToRecyclerView calls
            // this again at that point.
            if (mRecyclerView == null) return;
            final RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).getSpanSizeLookup();
                ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // The header takes the full span count, 2 in this grid, and every other
                        // row takes 1, so products fill two per row beneath it.
                        return isHeaderView(position) ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
                    }
                });
            }
        }
    }

    /**
     * Holder wrapping the single shared header view; it binds no data.
     */
    public class Header extends RecyclerView.ViewHolder {
        public Header(View itemView) {
            super(itemView);
        }
    }

    /**
     * Binds one product card: name, money price split into integer and fraction parts, optional
     * score price, struck-through original price and first image.
     */
    private class GoodsHolder extends RecyclerView.ViewHolder {
        private final TextView mGoodsPrice;
        private final ImageView mGoodsImg;
        private final TextView mGoodsName;
        private final TextView mGoodsPriceMoneyInt;
        private final TextView mGoodsPriceMoneyFloat;
        private final TextView mGoodsPricePlus;
        private final LinearLayout mXinbiPriceLayout;
        private final TextView mGoodsPriceXinbi;
        private LinearLayout mPriceLayout;
        private Context context;

        public GoodsHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            mGoodsPrice = (TextView) itemView.findViewById(R.id.mGoodsPrice);
            mGoodsImg = (ImageView) itemView.findViewById(R.id.mGoodsImg);
            mGoodsName = (TextView) itemView.findViewById(R.id.mGoodsName);
            mGoodsPriceMoneyInt = (TextView) itemView.findViewById(R.id.mGoodsPriceMoneyInt);
            mGoodsPriceMoneyFloat = (TextView) itemView.findViewById(R.id.mGoodsPriceMoneyFloat);
            mGoodsPricePlus = (TextView) itemView.findViewById(R.id.mGoodsPricePlus);
            mXinbiPriceLayout = (LinearLayout) itemView.findViewById(R.id.mXinbiPriceLayout);
            mGoodsPriceXinbi = (TextView) itemView.findViewById(R.id.mGoodsPriceXinbi);
            mPriceLayout = (LinearLayout) itemView.findViewById(R.id.mPriceLayout);

            // The original-price view always draws with a strike-through.
            mGoodsPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        }

        private void init(final MallHomeDataHotProductBean item,int position) {
            // Items lacking a product or snapshot are left unbound.
            if(item==null || item.product==null || item.snapshot==null)return;

            mGoodsName.setText(item.product.name);
            // The money price shows only when price is non-empty and not "0", the score price only
            // when scorePrice > 0. The plus sign first follows the money price, then inside the
            // money branch follows the score price, so it shows only when both do, e.g. price
            // "9.90" with scorePrice 100.
            Util.displayView(mPriceLayout,!TextUtils.isEmpty(item.snapshot.price) && !item.snapshot.price.equals("0"));
            Util.displayView(mXinbiPriceLayout,item.snapshot.scorePrice > 0);
            Util.displayView(mGoodsPricePlus,mPriceLayout.getVisibility() == View.VISIBLE);

            // Type 3 differs in appending priceUnit and priceSuffix after the price and in opening
            // product.link on click.
            if (item.product.type == 3) {
                // type 3 shows the product's price unit and suffix after the price
                if (mPriceLayout.getVisibility() == View.VISIBLE) {

                    if (!TextUtils.isEmpty(item.snapshot.price)) {

                        // Splits only when the dot is not the first character: "12.50" gives "12"
                        // and ".50" (plus unit and suffix here), while "12" or ".5" goes whole
                        // into the integer part.
                        if (item.snapshot.price.indexOf(".") > 0) {
                            String[] arr = item.snapshot.price.split("\\.");
                            mGoodsPriceMoneyInt.setText(arr[0]);
                            mGoodsPriceMoneyFloat.setText("." + arr[1] + item.product.priceUnit + item.product.priceSuffix);
                        } else {
                            mGoodsPriceMoneyInt.setText(item.snapshot.price);
                            mGoodsPriceMoneyFloat.setText(item.product.priceUnit + item.product.priceSuffix);
                        }
                    }
                    Util.displayView(mGoodsPricePlus,mXinbiPriceLayout.getVisibility() == View.VISIBLE);
                    if (mXinbiPriceLayout.getVisibility() == View.VISIBLE && item.snapshot.scorePrice > 0) {
                        mGoodsPriceXinbi.setText(item.snapshot.scorePrice + "");
                    }
                } else if (mXinbiPriceLayout.getVisibility() == View.VISIBLE && item.snapshot.scorePrice > 0) {
                    // When only the score price is visible, only its text is set.
                    mGoodsPriceXinbi.setText(item.snapshot.scorePrice + "");
                }
            } else {
                if (mPriceLayout.getVisibility() == View.VISIBLE) {
                    if (!TextUtils.isEmpty(item.snapshot.price)) {
                        if (item.snapshot.price.indexOf(".") > 0) {
                            String[] arr = item.snapshot.price.split("\\.");
                            mGoodsPriceMoneyInt.setText(arr[0]);
                            mGoodsPriceMoneyFloat.setText("." + arr[1]);
                        } else {
                            mGoodsPriceMoneyInt.setText(item.snapshot.price);
                            mGoodsPriceMoneyFloat.setText("");
                        }
                    }
                    Util.displayView(mGoodsPricePlus, mXinbiPriceLayout.getVisibility() == View.VISIBLE);
                    if (mXinbiPriceLayout.getVisibility() == View.VISIBLE && item.snapshot.scorePrice > 0) {
                        mGoodsPriceXinbi.setText(item.snapshot.scorePrice + "");
                    }
                } else if (mXinbiPriceLayout.getVisibility() == View.VISIBLE && item.snapshot.scorePrice > 0) {
                    mGoodsPriceXinbi.setText(item.snapshot.scorePrice + "");
                }
            }


            // The original price is formatted through mall_grid_price, and only when present.
            if (!TextUtils.isEmpty(item.snapshot.originalPrice)) {
                mGoodsPrice.setText(getString(R.string.mall_grid_price,item.snapshot.originalPrice));
            }
            // Only the first image of imgList is shown, with placeholder and error drawables.
            if (item.product.imgList != null && !item.product.imgList.isEmpty()) {
                KaishiApp.getPicasso().load(item.product.imgList.get(0)).placeholder(R.drawable.pic_holder).error(R.drawable.icon_no_image).into(mGoodsImg);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        KaishiApp.TrackerAllMixpanelEvent("Mall: View PopularGoods",null,"Mall: View PopularGoods", MPHashMap.buildHashMap(new MPEntry<String, String>("productId", item.product.id)));
                        // Type 3 products open their own link with the flag false; others open the
                        // mall product page by id with the flag true.
                        if (item.product.type == 3) {
                            mListener.onMallHotProductClick(item.product.link, false);
                        } else {
                            mListener.onMallHotProductClick(ApiGateway.getSelectedEndpoint().mall + "/product/" + item.product.id, true);
                        }
                    }
                }
            });
        }

    }
}
