/*
 * Shows a barcode string full screen as a large barcode image plus its text, at full window
 * brightness, and closes on a tap. Callers build the launch Intent with createIntent, and onCreate
 * reads the same extra back through getBarcodeExtra. A missing value ends the activity at once.
 * finish is overridden to drop the exit transition.
 */
package tv.tok.visselkobe.ui.activities.mypage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import binding.ActivityFullScreenBarcodeBinding;
import tv.tok.visselkobe.utils.BarcodeGenerator;
import tv.tok.visselkobe.utils.DimenUtils;

public class FullScreenBarcodeActivity extends AppCompatActivity {
    private static final String EXTRA_KEY_BAR_CODE = "extra_key_bar_code";

    public static Intent createIntent(Context context, String bar_code) {
        return new Intent(context, FullScreenBarcodeActivity.class)
                .putExtra(EXTRA_KEY_BAR_CODE, bar_code);
    }

    /**
     * Returns null both for a null Intent and for a missing extra, and onCreate treats the two
     * cases the same way.
     */
    private static String getBarcodeExtra(Intent intent) {
        if (intent == null) return null;

        return intent.getStringExtra(EXTRA_KEY_BAR_CODE);
    }

    private void onCloseClicked(View view) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations makes the activity disappear without the usual exit
        // transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityFullScreenBarcodeBinding binding = ActivityFullScreenBarcodeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Set brightness
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        // A value of 1 is full brightness for this window only, and the system brightness setting
        // is left as it was.
        layoutParams.screenBrightness = 1;
        this.getWindow().setAttributes(layoutParams);

        // Draw pretty barcode
        String barCodeValue = getBarcodeExtra(getIntent());
        // Returning right after finish keeps the code below from drawing a barcode for a null
        // value.
        if(barCodeValue == null) {
            finish();
            return;
        }
        binding.codeText.setText(barCodeValue);

        // Match container and barcode image with the size of barcode bmp
        int barcodeImageWidth = DimenUtils.getScreenWidth(this);
        binding.container.getLayoutParams().width = barcodeImageWidth;
        binding.barcodeImage.getLayoutParams().width = barcodeImageWidth;

        Bitmap code39Bmp = BarcodeGenerator.createCode39Bitmap(barCodeValue, barcodeImageWidth);
        binding.barcodeImage.setImageBitmap(code39Bmp);

        // Tapping the barcode image closes the screen through the overridden finish.
        binding.barcodeImage.setOnClickListener(this::onCloseClicked);
    }
}
