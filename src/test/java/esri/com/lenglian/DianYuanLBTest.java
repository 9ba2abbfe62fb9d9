/*
 * Drives the staff list screen for one shop from start to finish. It seeds a manager and a clerk
 * and opens the list as the admin, then checks the rows, the add round trip, the detail screen's
 * extras and a delete. The single test runs as one sequence and shares the list and the server
 * rows, so each step expects the row count the step before it left: two, then three, then two
 * again.
 */
package esri.com.lenglian;

import static esri.com.lenglian.MainActivityTest.confirm;
import static esri.com.lenglian.MainActivityTest.row;
import static esri.com.lenglian.MainActivityTest.rows;
import static esri.com.lenglian.MainActivityTest.staff;
import static esri.com.lenglian.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.Map;

import mimelin.PublicBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DianYuanLBTest extends AppTestBase {

    @Test
    public void staffListShowsAddsOpensAndDeletes() throws Exception {
        Map<String, String> admin = newAdmin();
        Map<String, String> shop = newShop(admin);
        // The assertions below expect the code-2 user in row 0 shown as 店长 and the code-3 user in
        // row 1 shown as 店员.
        Map<String, String> manager = staff(shop, "2"), clerk = staff(shop, "3");
        PublicBean dianPu = new PublicBean();
        dianPu.setID(shop.get("ID"));
        // The screen gets the shop as a PublicBean carrying only its ID. It gets the logged-in
        // person from the intent that the admin's login produced.
        Intent open = new Intent().putExtra("DianPu", dianPu)
                .putExtra("person", login(admin.get("LoginName"), "123456").getSerializableExtra("person"));
        final DianYuanLB lb = start(DianYuanLB.class, open);
        waitFor(() -> rows(lb, R.id.DY_mListView) == 2);
        ListView list = lb.findViewById(R.id.DY_mListView);
        assertEquals(manager.get("Name"), text(row(list, 0), R.id.DianYuanLBAdapter_Name));
        assertEquals("店长", text(row(list, 0), R.id.DianYuanLBAdapter_ZW));
        assertEquals("店员", text(row(list, 1), R.id.DianYuanLBAdapter_ZW));

        lb.findViewById(R.id.btn_add_HuaXiao).performClick();
        Intent add = shadowOf(lb).getNextStartedActivity();
        assertEquals("添加", add.getStringExtra("state"));
        // A second manager is added on the server before the result arrives, so the reload that
        // result code 11 triggers shows three rows.
        staff(shop, "2");
        shadowOf(lb).receiveResult(add, 11, null);
        waitFor(() -> rows(lb, R.id.DY_mListView) == 3);

        // Position 2 is row 1 plus the header row. The detail intent must carry the clerk's bean
        // in the dianyuan extra.
        list.performItemClick(row(list, 1), 2, 0);
        Intent detail = shadowOf(lb).getNextStartedActivity();
        assertEquals("详情", detail.getStringExtra("state"));
        assertEquals(clerk.get("ID"), ((PublicBean) detail.getSerializableExtra("dianyuan")).getID());

        // The remove button asks for confirmation first. After 操作成功 the list drops back to two
        // rows and the clerk's user row is gone from the server.
        row(list, 1).findViewById(R.id.DianYuanLBAdapter_remove).performClick();
        confirm("确定删除么?");
        waitForToast("操作成功");
        waitFor(() -> rows(lb, R.id.DY_mListView) == 2);
        assertNull(server.find("user", "ID", clerk.get("ID")));
    }
}
