package tv.tok.visselkobe.ui.activities.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import app.ui.adapters.BindingViewHolder;
import binding.ItemBarcodeBinding;
import tv.tok.visselkobe.R;
import tv.tok.visselkobe.model.Courses;

/** A valid course's row shows the barcode of its order number, and a tap opens it full screen. */
@RunWith(RobolectricTestRunner.class)
public class CourseBarcodeTest {

    @Test
    public void validCourseShowsItsBarcodeAndOpensFullScreen() {
        Courses courses = new Gson().fromJson("{\"courses\":["
                + "{\"status\":1,\"sku\":\"gold_crew\",\"course_order_uid\":\"ord-7f3a21\"},"
                + "{\"status\":0,\"sku\":\"premium_crew\",\"course_order_uid\":\"ord-1b9c44\"}]}", Courses.class);
        MyPageState state = new MyPageState().withCourses(courses);
        assertEquals(ViewSku.GOLD, state.currentSelect);

        Application app = RuntimeEnvironment.getApplication();
        app.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        AtomicReference<String> clicked = new AtomicReference<>();
        CourseBarcodeAdapter adapter = new CourseBarcodeAdapter(state.getSelectedCourses(), null, clicked::set);
        assertEquals(1, adapter.getItemCount());
        BindingViewHolder<ItemBarcodeBinding> holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("7f3a21", holder.binding.codeView.getText().toString());
        assertNotNull(((BitmapDrawable) holder.binding.barcodeView.getDrawable()).getBitmap());
        holder.binding.getRoot().performClick();
        assertEquals("7f3a21", clicked.get());

        Intent intent = FullScreenBarcodeActivity.createIntent(app, clicked.get());
        FullScreenBarcodeActivity screen = Robolectric.buildActivity(FullScreenBarcodeActivity.class, intent).setup().get();
        assertEquals("7f3a21", ((TextView) screen.findViewById(R.id.code_text)).getText().toString());
        ImageView barcode = screen.findViewById(R.id.barcode_image);
        assertTrue(((BitmapDrawable) barcode.getDrawable()).getBitmap().getWidth() > 0);
    }
}
