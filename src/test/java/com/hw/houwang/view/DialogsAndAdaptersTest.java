/*
 * Builds the app's dialogs and list adapters on a plain Activity and checks the text and
 * visibility they write into their layouts. Every dialog button and adapter click listener adds
 * its argument to clicked, so assertions can index the list in click order. Adapter rows are
 * created with a null convertView and a shared ListView parent.
 */
package com.hw.houwang.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.shadowsocks.ShadowsocksApplication;
import com.hw.houwang.AppHost;
import com.hw.houwang.R;
import com.hw.houwang.activity.adapter.MenuCustomAdapter;
import com.hw.houwang.activity.adapter.PhoneImgAdapter;
import com.hw.houwang.activity.adapter.RouteSwitchAdapter;
import com.hw.houwang.activity.adapter.SetMealAdapter;
import com.hw.houwang.activity.adapter.SetMealExchangeAdapter;
import com.hw.houwang.bean.PhoneImgInfoData;
import com.hw.houwang.bean.ServerInfoData;
import com.hw.houwang.bean.SetMealData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DialogsAndAdaptersTest {
    private Activity activity;
    private ListView parent;
    /**
     * JUnit makes a new instance for each test, so this starts empty in each one and indexes count
     * from 0.
     */
    private final List<Object> clicked = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        activity = AppHost.start(Activity.class, new Intent());
        parent = new ListView(activity);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int visibility(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    @After
    public void finish() throws Exception {
        AppHost.finish();
    }

    @Test
    public void dialogsShowWithTheirLayouts() throws Exception {
        // With only a positive button set, the negative button is gone. Clicking positive hands a
        // view to clicked, and the dialog has closed by the time 1500 ms have been idled.
        CustomDialog custom = new CustomDialog(activity);
        custom.setMessage("t4 訊息");
        custom.setPositiveBtn("確定", clicked::add);
        custom.show(1000);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("t4 訊息", text(shown.getWindow().getDecorView(), R.id.dialogMessage_tv));
        assertEquals(View.GONE, visibility(shown.getWindow().getDecorView(), R.id.dialog_negative_btn));
        assertTrue(custom.getPositiveBtn().performClick());
        assertEquals(1, clicked.size());
        AppHost.idle(1500);
        assertFalse(custom.isShowing());

        Dialog prompt = new Dialog(activity);
        // One button label and a null second label leave button_2 hidden; startDialog then reuses
        // the same Dialog to show the loading text in load_tv.
        PromptDialog.promptDialog(activity, prompt, false, "t4 提示", 1, "好", null, clicked::add, null);
        assertTrue(prompt.isShowing());
        assertEquals("t4 提示", text(prompt.getWindow().getDecorView(), R.id.prompt_content));
        assertEquals(View.GONE, visibility(prompt.getWindow().getDecorView(), R.id.button_2));
        PromptDialog.startDialog(activity, prompt, false, "正在獲取應用...");
        assertEquals("正在獲取應用...", text(prompt.getWindow().getDecorView(), R.id.load_tv));

        // LoadingDialog is showing as soon as it is constructed, without a show call.
        LoadingDialog loading = new LoadingDialog(activity);
        assertTrue(loading.isShowing());
        loading.dismiss();
        assertFalse(loading.isShowing());
    }

    /**
     * The same string goes into duration and flow, so type alone decides which one the row shows.
     */
    private static SetMealData meal(String type, String durationOrFlow, String saleType, String price, String salePrice) {
        SetMealData meal = new SetMealData();
        meal.setType(type);
        meal.setDuration(durationOrFlow);
        meal.setFlow(durationOrFlow);
        meal.setSale_type(saleType);
        meal.setPrice(price);
        meal.setSale_price(salePrice);
        meal.setPromote_type("1");
        return meal;
    }

    @Test
    public void adaptersFillTheirLayouts() {
        // Three meals give two rows, two meals per row. Type 2 with 3 and 12 shows as month and
        // year plans, and type 1 with 10 shows as GB of data. Prices are divided by 100: 3000
        // becomes ￥30, and sale type 2 shows 5000 as ￥50 with the original 8000 as ￥80.
        LinkedList<SetMealData> meals = new LinkedList<>(Arrays.asList(meal("2", "3", "1", "3000", "0"),
                meal("2", "12", "2", "8000", "5000"), meal("1", "10", "1", "6000", "0")));
        SetMealAdapter mealAdapter = new SetMealAdapter(activity, R.layout.item_set_meal, meals, clicked::add);
        assertEquals(2, mealAdapter.getCount());
        View row = mealAdapter.getView(0, null, parent);
        assertEquals("3個月套餐", text(row, R.id.left_set_meal));
        assertEquals("￥30", text(row, R.id.left_set_meal_price));
        assertEquals("1年套餐", text(row, R.id.right_set_meal));
        assertEquals("￥50", text(row, R.id.right_set_meal_price));
        assertEquals("￥80", text(row, R.id.right_set_sale_price));
        row.findViewById(R.id.left_layout).performClick();
        // A clicked meal cell carries its SetMealData as the view tag, which is how listeners tell
        // which meal was chosen.
        assertSame(meals.get(0), ((View) clicked.get(0)).getTag());
        row = mealAdapter.getView(1, null, parent);
        assertEquals("10GB流量", text(row, R.id.left_set_meal));
        // The third meal sits alone in row 1, where right_white_layout is visible.
        assertEquals(View.VISIBLE, visibility(row, R.id.right_white_layout));

        // With a coin balance of 4000, the exchange adapter's first row shows the left plan and
        // hides the right one.
        ShadowsocksApplication.setCoin("4000");
        row = new SetMealExchangeAdapter(activity, R.layout.item_set_meal_exchange, meals, clicked::add).getView(0, null, parent);
        assertEquals(View.VISIBLE, visibility(row, R.id.left_set_meal));
        assertEquals(View.GONE, visibility(row, R.id.right_set_meal));

        LinkedList<PhoneImgInfoData> images = new LinkedList<>(Collections.singletonList(
                new PhoneImgInfoData(activity.getCacheDir() + "/t4.mp4", 0, 1, 65000)));
        row = new PhoneImgAdapter(activity, R.layout.item_phone_img, images, clicked::add).getView(0, null, parent);
        // A duration of 65000 is shown as minutes and seconds, "01:05".
        assertEquals("01:05", text(row, R.id.tv_item_videoDuration));
        row.findViewById(R.id.del_iv).performClick();
        assertSame(images.get(0), ((View) clicked.get(1)).getTag());

        LinkedList<Object[]> menu = new LinkedList<>(Arrays.asList(new Object[]{R.mipmap.expand, "設置"}, new Object[]{R.mipmap.fold, "問題回報"}));
        MenuCustomAdapter menuAdapter = new MenuCustomAdapter(menu, activity);
        // The divider menu_view shows on the first menu row and is hidden on the second.
        assertEquals(View.VISIBLE, visibility(menuAdapter.getView(0, null, parent), R.id.menu_view));
        row = menuAdapter.getView(1, null, parent);
        assertEquals(View.GONE, visibility(row, R.id.menu_view));
        assertEquals("問題回報", text(row, R.id.menu_tv));

        ServerInfoData busy = new ServerInfoData();
        busy.setServer_name("香港 01");
        busy.setSmooth_flag(2);
        busy.setAttach("t4 備註");
        RouteSwitchAdapter routes = new RouteSwitchAdapter(activity, Arrays.asList("推薦", "備用"),
                Arrays.asList(Collections.singletonList(busy), Collections.singletonList(busy)));
        assertEquals("推薦", text(routes.getGroupView(0, true, null, parent), R.id.group_textview));
        row = routes.getChildView(0, 0, true, null, parent);
        assertEquals("香港 01", text(row, R.id.child_name));
        // Smooth flag 2 is shown with the smooth_flag_2 string, and the attach text goes to
        // child_attach.
        assertEquals(activity.getString(R.string.smooth_flag_2), text(row, R.id.child_delay));
        assertEquals("t4 備註", text(row, R.id.child_attach));
        // The line divider is hidden for the child in group 0 and shown for the child in group 1,
        // though both wrap the same server.
        assertEquals(View.GONE, visibility(row, R.id.line_view));
        assertEquals(View.VISIBLE, visibility(routes.getChildView(1, 0, true, null, parent), R.id.line_view));
    }
}
