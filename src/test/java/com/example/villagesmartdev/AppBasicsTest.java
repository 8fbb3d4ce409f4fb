/*
 * Runs under Robolectric with native graphics, so views draw real pixels into bitmaps. It checks
 * that the plain screens open and close from their back view, and that the config store
 * round-trips values through GlobalVarData. It also checks that the online-device XML parses, and
 * that the chart views draw their data. Drawing is checked both by counting pixels of one colour
 * and by recording the lines and text a view draws.
 */
package com.example.villagesmartdev;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.example.px.bean.BluetoothNodeInfo;
import com.px.db.SystemConfigDB;
import com.px.svr.data.SvrDataParser;
import com.px.ui.LineGraphView;
import com.px.ui.VGraphView;
import com.px.ui.VLineGraphView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The plain screens, the config store and the chart views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppBasicsTest {

    /**
     * Builds the activity through resume, checks that it isn't finishing, clicks the given back
     * view, and expects it to finish.
     */
    private <T extends Activity> void assertBackCloses(Class<T> c, int backId) {
        T a = Robolectric.buildActivity(c).setup().get();
        assertFalse(c.getSimpleName(), a.isFinishing());
        a.findViewById(backId).performClick();
        assertTrue(c.getSimpleName() + " closes on back", a.isFinishing());
    }

    @Test
    public void plainScreensOpenAndBackViewClosesThem() {
        assertBackCloses(BordCastActivity.class, R.id.back_imageview);
        assertBackCloses(FullMoneyActivity.class, R.id.back_imageview);
        assertBackCloses(ErrorReportActivity.class, R.id.back_imageview);
        assertBackCloses(InfoActivity.class, R.id.back_imageview);
        assertBackCloses(UserConActivity.class, R.id.back_imageview);
        // AboutUsActivity's back view has its own id.
        assertBackCloses(AboutUsActivity.class, R.id.back_imageview_activity_about_us);
        // The address screen is only checked to build and to contain save_textview2.
        assertNotNull(Robolectric.buildActivity(AddressInfoSetActivity.class).setup().get().findViewById(R.id.save_textview2));

        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        // The repair icon on MyActivity must start ErrorReportActivity; getNextStartedActivity
        // returns the intent the shadow recorded.
        my.findViewById(R.id.baoxiu_imageview).performClick();
        assertEquals(ErrorReportActivity.class.getName(),
                shadowOf(my).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void configStoreKeepsBuildingAndUnitApart() {
        // This makes a new store on the Robolectric application context; the static GlobalVarData
        // methods all go through gConfigDB.
        GlobalVarData.gConfigDB = new SystemConfigDB(RuntimeEnvironment.getApplication());
        GlobalVarData.saveConfigData(GlobalVarData.REG_CUR_BUILDING, "5栋");
        GlobalVarData.saveConfigData(GlobalVarData.REG_CUR_UNIT, "2单元");
        // Saving the unit twice keeps the last value, 3单元, and leaves the building key untouched.
        GlobalVarData.saveConfigData(GlobalVarData.REG_CUR_UNIT, "3单元");
        // The port is saved as text and must load back as the int 9090.
        GlobalVarData.saveConfigData(GlobalVarData.REG_TARGET_SVR_PORT, "9090");
        GlobalVarData.gCurBuildingName = "";
        GlobalVarData.gCurUnitName = "";

        assertTrue(GlobalVarData.loadGlobalConfigData());
        assertEquals("5栋", GlobalVarData.gCurBuildingName);
        assertEquals("3单元", GlobalVarData.gCurUnitName);
        assertEquals(9090, GlobalVarData.PX_PROD_FD_SERVER_PORT);

        // gCurDelaySpan goes to the store as 7 and is then overwritten with 1 in memory, so the
        // load must bring back 7.
        GlobalVarData.gCurDelaySpan = 7;
        assertTrue(GlobalVarData.saveAllConfigData());
        GlobalVarData.gCurDelaySpan = 1;
        assertTrue(GlobalVarData.loadGlobalConfigData());
        assertEquals("the click delay comes back", 7, GlobalVarData.gCurDelaySpan);

        // a bad number stops the load and reports it
        GlobalVarData.saveConfigData(GlobalVarData.REG_SVR_USER_ID, "x");
        assertFalse(GlobalVarData.loadGlobalConfigData());
        // With no store at all, saving reports false instead of throwing.
        GlobalVarData.gConfigDB = null;
        assertFalse(GlobalVarData.saveConfigData("A", "B"));
    }

    /**
     * Lays the view out at 480 by 400, draws it into a bitmap, and counts the pixels whose ARGB
     * value equals the colour exactly. Blended edge pixels don't count, which is why the tests
     * only expect more than 50 of the 192000 pixels.
     */
    private static int countPixels(View v, int color) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 400);
        Bitmap bmp = Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        int n = 0;
        for (int y = 0; y < 400; y++) for (int x = 0; x < 480; x++) if (bmp.getPixel(x, y) == color) n++;
        return n;
    }

    @Test
    public void onlineDevicesAreOneEachWithTheirFields() {
        // The whitespace and line breaks around the elements must not produce extra or empty
        // devices.
        List<BluetoothNodeInfo> devs = new SvrDataParser().parserOnlineDevXMLData(
                "<rep><repdata>\n  <did>A0:B1:C2:D3:E4:F5</did>\n  <name>东门</name>\n  <type>1</type>\n</repdata></rep>");
        assertEquals(1, devs.size());
        assertEquals("A0:B1:C2:D3:E4:F5", devs.get(0).getDeviceAddr());
        assertEquals("东门", devs.get(0).getDeviceName());
    }

    /** Draws the view as onDraw would and keeps each line and text it draws. */
    private static class Drawn extends Canvas {
        final List<float[]> lines = new ArrayList<>();
        final List<Paint> linePaints = new ArrayList<>();
        /**
         * This keeps the first top seen for each text; later draws of the same text don't replace
         * it.
         */
        final Map<String, Float> textTops = new HashMap<>();

        Drawn(View v) {
            // The bitmap only backs the canvas, because the overridden calls below record instead
            // of drawing.
            super(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888));
            v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 480, 400);
            v.draw(this);
        }

        @Override
        public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
            // Each line is recorded, with its paint kept at the same index in linePaints.
            lines.add(new float[] {x0, y0, x1, y1});
            linePaints.add(paint);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // The text's top is its baseline y minus the font's ascent, so a baseline at 100 with
            // an ascent of -12 gives 88.
            textTops.putIfAbsent(text, y - Math.abs(paint.getFontMetrics().ascent));
        }
    }

    @Test
    public void chartsDrawTheNewestPointAndLabelsLevelWithTheirBars() {
        LineGraphView line = new LineGraphView(RuntimeEnvironment.getApplication());
        line.setShowCount(7);
        // Five values, all shown, must draw four segments in the line colour 0xFF3366FF.
        line.inputData(new double[] {5, 10, 15, 10, 5}, 5);
        Drawn d = new Drawn(line);
        List<float[]> data = new ArrayList<>();
        for (int i = 0; i < d.lines.size(); i++) if (d.linePaints.get(i).getColor() == 0xFF3366FF) data.add(d.lines.get(i));
        assertEquals("four segments join five points", 4, data.size());
        // The first value and the newest are both 5, so the first segment's start y must equal the
        // last segment's end y within 0.01.
        assertEquals("the last one ends at the newest value", data.get(0)[1], data.get(3)[3], 0.01f);

        VLineGraphView bars = new VLineGraphView(RuntimeEnvironment.getApplication());
        d = new Drawn(bars);
        // The first recorded line whose paint has a shader is taken as the first bar, and its y0
        // as that bar's top.
        int first = 0;
        while (d.linePaints.get(first).getShader() == null) first++;
        // The bar's top must match the top of the text "10" within one pixel.
        assertEquals("label 10 stands level with the first bar, 10", d.lines.get(first)[1], d.textTops.get("10"), 1f);

        // Built with the three-argument constructors and given no data, both bar views still draw
        // more than 50 pixels of 0xFFFF4400.
        assertTrue(countPixels(new VLineGraphView(RuntimeEnvironment.getApplication(), null, 0), 0xFFFF4400) > 50);
        assertTrue(countPixels(new VGraphView(RuntimeEnvironment.getApplication(), null, 0), 0xFFFF4400) > 50);
    }

    @Test
    public void chartViewsDrawTheirData() {
        LineGraphView line = new LineGraphView(RuntimeEnvironment.getApplication());
        line.setVMax(20);
        line.setVMin(0);
        line.setShowCount(7);
        line.inputData(new double[] {5, 10, 15, 10, 5}, 2);
        // A count of 2 draws no line pixels, while a count of 5 with the same array does.
        assertEquals("two points draw no line", 0, countPixels(line, 0xFF3366FF));
        line.inputData(new double[] {5, 10, 15, 10, 5}, 5);
        assertTrue(countPixels(line, 0xFF3366FF) > 50);

        VLineGraphView vline = new VLineGraphView(RuntimeEnvironment.getApplication());
        // makeDebugData fills the view with data to draw.
        vline.makeDebugData();
        assertTrue(countPixels(vline, 0xFFFF4400) > 50);

        VGraphView vgraph = new VGraphView(RuntimeEnvironment.getApplication());
        vgraph.makeDebugData();
        assertTrue(countPixels(vgraph, 0xFFFF4400) > 50);
    }
}
