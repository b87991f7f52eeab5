/*
 * Shows one barcode row per course, labelled with the last six characters of the course order UID,
 * and reports a tap on a row with that code. onBindViewHolder derives the code with getBarcodeText
 * and renders it with BarcodeGenerator.createCode39Bitmap at a 264 dp width. It also sets the
 * optional shared header. Each bound item view forwards clicks to the Consumer given to the
 * constructor.
 */
package tv.tok.visselkobe.ui.activities.mypage;

import binding.ItemBarcodeBinding;

import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapters.BindingViewHolder;

import java.util.List;

import tv.tok.visselkobe.model.Course;
import tv.tok.visselkobe.utils.BarcodeGenerator;
import tv.tok.visselkobe.utils.DimenUtils;
import tv.tok.visselkobe.utils.StringUtils;

public class CourseBarcodeAdapter extends RecyclerView.Adapter<BindingViewHolder<ItemBarcodeBinding>> {
    private final List<Course> courses;
    private final SpannableString headerText;
    private final Consumer<String> clickListener;

    public CourseBarcodeAdapter(List<Course> courses,
                                SpannableString headerText,
                                Consumer<String> clickListener) {
        this.courses = courses;
        this.headerText = headerText;
        this.clickListener = clickListener;
    }

    /**
     * Keeps only the last six characters. For example, a UID text of ORD1234567 yields 234567, and
     * text of six or fewer characters is returned unchanged.
     */
    private String getBarcodeText(Course course) {
        String text = StringUtils.toText(course.getCourseOrderUid());
        if (text.length() > 6) {
            return text.substring(text.length() - 6);
        }
        return text;
    }

    /**
     * The clicked view is ignored; only the row's code reaches the listener.
     */
    private void onItemClicked(String code, View view) {
        clickListener.accept(code);
    }

    @Override
    public void onBindViewHolder(@NonNull BindingViewHolder<ItemBarcodeBinding> holder, int position) {
        ItemBarcodeBinding binding = holder.binding;
        // With a null header, the view keeps whatever text the layout or a previously bound row
        // left in it.
        if (headerText != null) {
            binding.headerView.setText(headerText);
        }

        String code = getBarcodeText(courses.get(position));
        // 264 dp is converted to this device's pixels, so every row's bitmap has the same physical
        // width.
        Bitmap code39Bmp = BarcodeGenerator.createCode39Bitmap(code,
                DimenUtils.dpToPx(binding.getRoot().getContext(), 264));
        binding.barcodeView.setImageBitmap(code39Bmp);
        binding.codeView.setText(code);

        binding.getRoot().setOnClickListener((view) -> onItemClicked(code, view));
    }

    @NonNull
    @Override
    public BindingViewHolder<ItemBarcodeBinding> onCreateViewHolder(@NonNull ViewGroup
                                                                            parent, int viewType) {
        return new BindingViewHolder<>(
                ItemBarcodeBinding.inflate(LayoutInflater.from(parent.getContext())
                        , parent, false));
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }
}
