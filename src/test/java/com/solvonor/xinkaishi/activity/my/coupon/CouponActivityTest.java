/*
 * Walks Me → coupons in two tests. The first signs in, binds coupon group 1 through the API and
 * opens the coupon screen from the profile row. It expects a single row on the unused page,
 * showing the coupon's name and a visible use button. The second uses a phone whose seeded data
 * holds a used coupon and an expired one, and reads the single name on pager pages 1 and 2. Both
 * helpers pick a page among the ViewPager's children by its CouponListView type rather than by
 * child index.
 */
package com.solvonor.xinkaishi.activity.my.coupon;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.my.coupon.view.CouponListView;
import com.solvonor.xinkaishi.activity.my.main.MeTab;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.CouponBindReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Me → coupons: a coupon the user received is listed under "unused". */
@RunWith(RobolectricTestRunner.class)
public class CouponActivityTest {

    @Test
    public void receivedCouponListedAsUnused() throws Exception {
        MainActivity main = MeTab.openMain("13800017011");
        // a coupon push binds coupon group 1 (MainActivity.getcouponBind)
        assertTrue(KaishiApp.getApiService().couponBind(new CouponBindReq("1")).execute().isSuccessful());

        // The click goes to the row's inner container view, which is the part that starts the
        // coupon screen.
        MeTab.open(main).getView().findViewById(R.id.profile_coupon).findViewById(R.id.container).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CouponActivity.class.getName(), intent.getComponent().getClassName());
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, intent).setup().get();
        StartSession.settle();

        final RecyclerView unused = firstList(coupons);
        // The adapter may not be set yet when the page appears, so the wait checks for null before
        // counting exactly one coupon.
        StartSession.waitFor(() -> unused.getAdapter() != null && unused.getAdapter().getItemCount() == 1);
        // Rows exist only once laid out, so the list is measured and laid out at a fixed 1080 by
        // 1920 before row 0 is read.
        unused.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        unused.layout(0, 0, 1080, 1920);
        View row = unused.getLayoutManager().findViewByPosition(0);
        assertEquals("母婴用品满100减20", ((TextView) row.findViewById(R.id.coupon_name)).getText().toString());
        // On the unused page the coupon's use button must be shown.
        assertEquals(View.VISIBLE, row.findViewById(R.id.coupon_use).getVisibility());
    }

    @Test
    public void usedAndExpiredCouponsListedInTheirTabs() throws Exception {
        // data.json says this phone holds a used coupon of group 1 and one of group 2 that ran out
        MainActivity main = MeTab.openMain("13800003301");
        MeTab.open(main).getView().findViewById(R.id.profile_coupon).findViewById(R.id.container).performClick();
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        StartSession.settle();
        assertEquals("母婴用品满100减20", onlyName(coupons, 1, CouponListView.TYPE_USED));
        assertEquals("手环专享券", onlyName(coupons, 2, CouponListView.TYPE_EXPIRED));
    }

    /** The name of the one coupon the pager's page (at the position, of the type) lists. */
    private static String onlyName(CouponActivity coupons, int position, int type) throws Exception {
        android.support.v4.view.ViewPager pager = coupons.findViewById(R.id.viewpager);
        // Switching without a smooth scroll lands on the page at once. Settling afterwards gives
        // the pager time to create that page, because a ViewPager keeps only the pages next to the
        // current one by default, and page 2 is not among them while page 0 is shown.
        pager.setCurrentItem(position, false);
        StartSession.settle();
        RecyclerView list = null;
        // The loop has no break, so if several pages had the type the last one wins. If none does,
        // shown stays null and the wait's condition throws a NullPointerException.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page instanceof CouponListView && ((CouponListView) page).type == type) list = page.findViewById(R.id.coupon_recyclerview);
        }
        final RecyclerView shown = list;
        StartSession.waitFor(() -> shown.getAdapter() != null && shown.getAdapter().getItemCount() == 1);
        shown.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        shown.layout(0, 0, 1080, 1920);
        // Row 0 is the only row, as the wait above required, so its name is the page's single
        // coupon.
        return ((TextView) shown.getLayoutManager().findViewByPosition(0).findViewById(R.id.coupon_name)).getText().toString();
    }

    /** The list of the first ("unused") page of the coupon pager. */
    private static RecyclerView firstList(CouponActivity coupons) {
        android.support.v4.view.ViewPager pager = coupons.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page instanceof CouponListView && ((CouponListView) page).type == CouponListView.TYPE_NOT_USE) {
                return page.findViewById(R.id.coupon_recyclerview);
            }
        }
        // Unlike onlyName, this helper fails with a plain message when no unused page is among the
        // pager's children.
        throw new AssertionError("no unused page");
    }
}
