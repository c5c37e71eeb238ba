/*
 * Opens MainActivity for a signed-in phone, switches to the mall tab and waits until MallFragment
 * has a view. It then waits for the product list to fill from the server. The RecyclerView is laid
 * out at a fixed size so its rows exist. Finally the test checks the first product's name, and
 * that tapping it starts WebViewActivity with a URL ending in that product's path.
 */
package com.solvonor.xinkaishi.activity.mall;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.my.main.MeTab;
import com.solvonor.xinkaishi.activity.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mall tab (nav id 6): products from the server, a product opening its page. */
@RunWith(RobolectricTestRunner.class)
public class MallFragmentTest {

    @Test
    public void homeListsProductsAndProductOpensItsPage() throws Exception {
        final MainActivity main = MeTab.openMain("13800018001");
        main.findViewById(R.id.nav_mall).performClick();
        StartSession.waitFor(() -> MeTab.current(main) instanceof MallFragment && MeTab.current(main).getView() != null);
        final RecyclerView goods = MeTab.current(main).getView().findViewById(R.id.goods_recycleview);
        // the header row plus the six products of the server's data file
        StartSession.waitFor(() -> goods.getAdapter().getItemCount() == 7);
        // findViewByPosition only finds rows the layout manager has laid out, so the list is
        // measured and laid out at an exact 1080 by 4000 pixels, tall enough for the header and
        // the first product.
        goods.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        goods.layout(0, 0, 1080, 4000);
        // Position 0 is the header row, so position 1 is the first product.
        View first = goods.getLayoutManager().findViewByPosition(1);
        assertEquals("孕妇防辐射服", ((TextView) first.findViewById(R.id.mGoodsName)).getText().toString());

        first.performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue of started activities,
        // so it is read once and kept.
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url_extra").endsWith("/mall/product/p1"));
    }
}
