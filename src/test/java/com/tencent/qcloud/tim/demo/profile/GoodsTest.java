/*
 * Follows the shopping paths of the profile tab. The shop row must open the web screen on a fixed
 * mall URL. The goods icon opens a three-item grid; the second cell's title and price are checked,
 * then its detail screen, which shows the same price and loads that item's page. The detail's buy
 * button opens a pay dialog repeating title and price, and paying starts the recharge screen.
 */
package com.tencent.qcloud.tim.demo.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.qcloud.tim.demo.R;
import com.tencent.qcloud.tim.demo.alipay.RechargeActivity;
import com.tencent.qcloud.tim.demo.main.MainActivity;
import com.tencent.qcloud.tuikit.timcommon.web.WebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class GoodsTest extends ProfileTestBase {

    @Test
    public void mallOpensItsWebPage() throws Exception {
        WebActivity mall = click(openProfileTab(), R.id.profile_shop_ll, WebActivity.class);
        WebView webView = mall.findViewById(R.id.webView);
        assertEquals("https://mall.example/shop.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void goodsListDetailAndBuyLeadToTopUp() throws Exception {
        MainActivity main = openProfileTab();
        GoodsListActivity list = click(main, R.id.profile_goods_iv, GoodsListActivity.class);
        GridView grid = list.findViewById(R.id.goods_list_gv);
        // The grid fills after an asynchronous load, so the test waits for all three cells.
        waitUntil(() -> grid.getChildCount() == 3);
        // Index 1 is the second item, whose detail page below ends in /item/2.
        View cell = grid.getChildAt(1);
        assertEquals("云信帆布袋", ((TextView) cell.findViewById(R.id.goods_item_title_iv)).getText().toString());
        assertEquals("￥29.0", ((TextView) cell.findViewById(R.id.goods_item_price_iv)).getText().toString());

        cell.performClick();
        // next returns the screen the list started after the cell was tapped.
        GoodsDetailActivity detail = next(list, GoodsDetailActivity.class);
        assertEquals("￥29.0", ((TextView) detail.findViewById(R.id.goods_detail_price_tv)).getText().toString());
        WebView page = detail.findViewById(R.id.goods_webView);
        assertEquals("https://goods.example/item/2", shadowOf(page).getLastLoadedUrl());

        detail.findViewById(R.id.goods_detail_buy_btn).performClick();
        // The buy button shows a dialog rather than a new screen, so it is read through the
        // shadow's latest dialog.
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals("云信帆布袋", ((TextView) pay.findViewById(R.id.goods_title_tv)).getText().toString());
        assertEquals("￥29.0", ((TextView) pay.findViewById(R.id.goods_price_tv)).getText().toString());
        pay.findViewById(R.id.goods_pay_tv).performClick();
        // Only the start of the recharge screen is checked; its content is not inspected.
        next(detail, RechargeActivity.class);
    }
}
