/*
 * A form screen that collects visitor details for one ticket and sends them with a Volley request
 * queue. Either it sends only a permission flag for the holder themselves, or it sends a fully
 * validated form for a companion. It can also request a ticket transfer. The ticket id arrives as
 * an intent extra and goes back in the result intent after a send or transfer succeeds. Sex and
 * prefecture are chosen in reusable dialogs. Invalid fields are flagged by setting the view's
 * selected state and showing an error view. The first later edit or choice clears both again.
 */
package tv.tok.visselkobe.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import app.ui.adapters.SimpleViewHolder;
import res.AppArrayIds;
import res.AppStringIds;
import tv.tok.visselkobe.PageViewTracker;
import tv.tok.visselkobe.StringIds;
import tv.tok.visselkobe.ViewIds;
import tv.tok.visselkobe.remote.ticket.RequestError;
import tv.tok.visselkobe.remote.ticket.RequestErrorDialog;
import tv.tok.visselkobe.remote.ticket.TicketApi;
import tv.tok.visselkobe.remote.ticket.TicketRequest;
import tv.tok.visselkobe.ui.sharedviews.TextView;
import tv.tok.visselkobe.utils.DimenUtils;
import tv.tok.visselkobe.utils.OptionalList;

public class VisitorInfoRegistrationActivity extends BaseActivity {
    /**
     * Both dialogs are built on first use and then reused, so their views keep whatever state they
     * had the last time they were shown.
     */
    private AlertDialog prefectureDialog;
    private AlertDialog sexDialog;

    /**
     * The int value goes to the server as its decimal string, for example MALE becomes "1".
     * UNKNOWN means nothing has been chosen yet, and validateForm rejects it.
     */
    private enum Sex {
        UNKNOWN(0),
        MALE(1),
        FEMALE(2);

        int sex;

        Sex(int sex) {
            this.sex = sex;
        }
    }

    /**
     * SELF sends only the permission checkbox, with no validation. COMPANION sends every form
     * field after validateForm passes.
     */
    private enum InfoType {
        SELF,
        COMPANION
    }

    private RadioButton selfRadio;
    private RadioButton companionRadio;
    private EditText familyNameInput;
    private TextView familyNameError;
    private EditText givenNameInput;
    private TextView givenNameError;
    private EditText emailInput;
    private TextView emailError;
    private EditText phoneInput;
    private TextView phoneError;
    private TextView prefectureText;
    private TextView prefectureError;
    private RecyclerView prefectureList;
    private EditText addressInput;
    private TextView addressError;
    private TextView sendButton;
    private TextView sexText;
    private TextView sexError;
    /**
     * Stays null until a radio in the info-type group is checked, and the send button is enabled
     * only while it is non-null.
     */
    private InfoType infoType;
    private Sex sex = Sex.UNKNOWN;
    private String ticketId;
    private RequestQueue requestQueue;

    /**
     * The same extra key is read back by getTicketId and is written again into both result
     * intents.
     */
    public static Intent createIntent(Context context, String ticketId) {
        return new Intent(context, VisitorInfoRegistrationActivity.class).putExtra("extra_ticket_id", ticketId);
    }

    public static String getTicketId(Intent intent) {
        return intent.getStringExtra("extra_ticket_id");
    }

    /**
     * Reads the transfer text that onTransferSuccess puts into the result intent, so a caller can
     * pull it from the returned data.
     */
    public static String getSharedText(Intent intent) {
        return intent.getStringExtra("extra_ticket_transfer_shared_text");
    }

    public void back(View view) {
        finish();
    }

    /**
     * Updates the stored value and the label together. Any value other than MALE or FEMALE shows
     * an empty label.
     */
    private void setSex(Sex s) {
        this.sex = s;

        if (this.sex == Sex.MALE) {
            this.sexText.setText(AppStringIds.male);
        } else if (this.sex == Sex.FEMALE) {
            this.sexText.setText(AppStringIds.female);
        } else {
            this.sexText.setText("");
        }

        // The selected flag marks a field that validateForm rejected, so a new choice hides that
        // field's error.
        if (this.sexText.isSelected()) {
            this.sexText.setSelected(false);
            this.sexError.setVisibility(View.GONE);
        }
    }

    /**
     * Pre-checks the radio that matches the current sex. Because the dialog is cached, this runs
     * only on the first open.
     */
    private AlertDialog createSexDialog() {
        View view = LayoutInflater.from(this).inflate(StringIds.dialogVisitorSex, null, false);
        RadioButton maleRadio = view.findViewById(ViewIds.blue);
        RadioButton femaleRadio = view.findViewById(ViewIds.blueleft);
        if (sex == Sex.MALE) {
            maleRadio.setChecked(true);
        } else if (sex == Sex.FEMALE) {
            femaleRadio.setChecked(true);
        }

        return new AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton(AppStringIds.ok, (d, w) -> onSexConfirm(maleRadio, femaleRadio, d, w))
                .setNegativeButton(AppStringIds.cancel, null)
                .create();
    }

    /**
     * Neither radio checked maps to UNKNOWN, so confirming with no choice leaves the field
     * invalid.
     */
    private void onSexConfirm(RadioButton maleRadio, RadioButton femaleRadio, DialogInterface dialog, int which) {
        Sex sex = Sex.UNKNOWN;
        if (maleRadio.isChecked()) {
            sex = Sex.MALE;
        } else if (femaleRadio.isChecked()) {
            sex = Sex.FEMALE;
        }

        setSex(sex);
    }

    public void onSexSelectClick(View view) {
        hideKeyboard();

        // Created lazily because the dialog needs the activity's views and theme, and then kept
        // for later taps.
        if (sexDialog == null) {
            sexDialog = createSexDialog();
        }

        sexDialog.show();
    }

    /**
     * Flattens region headers and their prefectures into one list. It tracks two positions:
     * pendingIndex is what the list shows as checked, and confirmedIndex is what the activity
     * reads after OK.
     */
    private static class PrefectureAdapter extends RecyclerView.Adapter<SimpleViewHolder> {
        private static abstract class Item {
            private final String text;

            Item(String text) {
                this.text = text;
            }

            static String getText(Item item) {
                return item.text;
            }
        }

        private static class HeaderItem extends Item {
            HeaderItem(String text) {
                super(text);
            }
        }

        private static class PrefectureItem extends Item {
            PrefectureItem(String text) {
                super(text);
            }
        }

        /**
         * Holds headers and prefectures in display order. Each header is followed directly by that
         * region's prefectures.
         */
        private final List<Item> items = new ArrayList<>();
        // Position accepted with the dialog's positive button
        private int confirmedIndex = 31;
        // Position currently checked in the list
        private int pendingIndex = 31;

        public PrefectureAdapter(Context context) {
            // Region names and the seven prefecture arrays are matched by index i, so the regions
            // array needs at least seven entries. For example, if the first prefecture array has 7
            // names, position 0 is its header, 1 to 7 are prefectures and 8 is the next header.
            String[] regions = context.getResources().getStringArray(AppArrayIds.visitorRegions);
            int[] items = {AppArrayIds.visitorPrefecturesHokkaidoTohoku, AppArrayIds.visitorPrefecturesKanto, AppArrayIds.visitorPrefecturesChubu, AppArrayIds.visitorPrefecturesKinki, AppArrayIds.visitorPrefecturesChugoku, AppArrayIds.visitorPrefecturesShikoku, AppArrayIds.visitorPrefecturesKyushuOkinawa};

            for (int i = 0; i < items.length; i++) {
                String[] subItems = context.getResources().getStringArray(items[i]);
                this.items.add(new HeaderItem(regions[i]));
                this.items.addAll(OptionalList.ofArray(subItems).map(PrefectureItem::new).toList());
            }
        }

        /**
         * Rebinds the previously checked row, if any, and the newly pending one, so
         * onBindViewHolder unchecks the old radio. A negative p is skipped.
         */
        private void refreshItem(int p) {
            if (p >= 0) {
                notifyItemChanged(p);
            }

            notifyItemChanged(pendingIndex);
        }

        /**
         * Only a check (not an uncheck) moves the pending position. The position is taken from the
         * holder at the moment of the change.
         */
        private void onItemChecked(SimpleViewHolder viewHolder, CompoundButton checkBox, boolean checked) {
            if (checked) {
                int tmp = pendingIndex;
                pendingIndex = viewHolder.getLayoutPosition();
                // Posted so the rebind runs after this check-change callback returns. RecyclerView
                // rejects change notifications made while it is computing a layout, which is when
                // a bind-time setChecked can fire this.
                viewHolder.itemView.post(() -> refreshItem(tmp));
            }
        }

        /**
         * Lets a tap anywhere on the row check its radio, which then goes through onItemChecked.
         */
        private static void checkRadio(RadioButton checkBox, View view) {
            checkBox.setChecked(true);
        }

        /**
         * Returns null when the confirmed position is outside the list or is a header row. For
         * example, confirmedIndex 0 is the first header, so the result is null.
         */
        public String getSelectedText() {
            if (confirmedIndex < 0 || confirmedIndex >= getItemCount()) {
                return null;
            }

            Item item = items.get(confirmedIndex);
            if (item instanceof HeaderItem) {
                return null;
            } else {
                return Item.getText(item);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Type 1 is a selectable prefecture row and type 0 is a header. onCreateViewHolder picks
         * the layout from this value.
         */
        @Override
        public int getItemViewType(int position) {
            Item item = items.get(position);
            if (item instanceof PrefectureItem) {
                return 1;
            }

            return 0;
        }

        @Override
        public void onBindViewHolder(SimpleViewHolder holder, int position) {
            Item item = items.get(position);
            if (item instanceof HeaderItem) {
                ((TextView) holder.itemView.findViewById(ViewIds.border)).setText(Item.getText(item));
            } else if (item instanceof PrefectureItem) {
                ((TextView) holder.itemView.findViewById(ViewIds.after)).setText(Item.getText(item));
                RadioButton radio = holder.itemView.findViewById(ViewIds.afteronly);
                // The checked state is derived only from pendingIndex, so a recycled row never
                // carries another position's check.
                radio.setChecked(position == pendingIndex);
                radio.setOnCheckedChangeListener((buttonView, isChecked) -> onItemChecked(holder, buttonView, isChecked));

                holder.itemView.setOnClickListener(view -> checkRadio(radio, view));
            }
        }

        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 1 inflates the prefecture row with its radio. Every other type gets the
            // header layout.
            if (viewType == 1) {
                return new SimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(StringIds.itemPrefecture, parent, false));
            }

            return new SimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(StringIds.itemPrefectureHeader, parent, false));
        }

        // Drops an unconfirmed check by moving it back to the confirmed position
        public void commitSelection() {
            // For example, with pending 10 and confirmed 5, pending becomes 5 and rows 10 and 5
            // are rebound. When the two are equal, nothing is notified.
            int pp = pendingIndex;
            if (pendingIndex != confirmedIndex) {
                pendingIndex = confirmedIndex;

                notifyItemChanged(pp);
                notifyItemChanged(pendingIndex);
            }
        }
    }

    /**
     * The list, its adapter and its spacing are built only once, so selection state lives in that
     * single adapter across dialog shows.
     */
    private AlertDialog createPrefectureDialog() {
        if (prefectureList == null) {
            prefectureList = new RecyclerView(this);
            prefectureList.setLayoutManager(new LinearLayoutManager(this));
            PrefectureAdapter adapter = new PrefectureAdapter(this);
            prefectureList.setAdapter(adapter);
            prefectureList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Adds an 18dp gap below every row, converted to pixels for the current screen
                    // density.
                    outRect.bottom = DimenUtils.dpToPx(parent.getContext(), 18);
                }
            });
        }
        return new AlertDialog.Builder(this)
                .setView(prefectureList)
                .setNegativeButton(AppStringIds.cancel, null)
                .setPositiveButton(AppStringIds.ok, (d, w) -> onPrefectureConfirm(d, w))
                .create();
    }

    /**
     * OK copies the pending position into the confirmed one and shows its text. Cancel leaves
     * confirmedIndex unchanged, and the next open rolls the list back to it.
     */
    private void onPrefectureConfirm(DialogInterface dialog, int which) {
        RecyclerView.Adapter adapter = prefectureList.getAdapter();
        if (adapter instanceof PrefectureAdapter) {
            ((PrefectureAdapter) adapter).confirmedIndex = ((PrefectureAdapter) adapter).pendingIndex;
            // A header or out-of-range position yields null text, which validateForm later treats
            // as an empty prefecture.
            String text = ((PrefectureAdapter) adapter).getSelectedText();
            prefectureText.setText(text);

            if (prefectureText.isSelected()) {
                prefectureText.setSelected(false);
                prefectureError.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The order matters: stale checks are rolled back before showing, and the list is scrolled
     * only after the dialog is shown so it has a window to scroll in.
     */
    public void onPrefectureSelectClick(View view) {
        hideKeyboard();

        if (prefectureDialog == null) {
            prefectureDialog = createPrefectureDialog();
        }

        RecyclerView.Adapter adapter = prefectureList.getAdapter();
        if (adapter instanceof PrefectureAdapter) {
            ((PrefectureAdapter) adapter).commitSelection();
        }

        prefectureDialog.show();
        scrollToSelected();
    }

    /**
     * Scrolls to the confirmed position rather than the pending one. A missing list or adapter
     * means the dialog was never opened, so nothing happens.
     */
    private void scrollToSelected() {
        if (prefectureList == null) {
            return;
        }

        PrefectureAdapter adapter = (PrefectureAdapter) prefectureList.getAdapter();
        if (adapter == null) {
            return;
        }

        int index = adapter.confirmedIndex;
        if (index != -1) {
            prefectureList.smoothScrollToPosition(index);
        }
    }

    /**
     * Tapping either title checks its radio, and the group listener then updates infoType and the
     * visible field groups.
     */
    public void onSelfInfoTitleClick(View view) {
        hideKeyboard();
        selfRadio.setChecked(true);
    }

    public void onCompanionInfoTitleClick(View view) {
        companionRadio.setChecked(true);
    }

    /**
     * Shown just before a request is queued. Every success and error callback hides it again.
     */
    private void showProgress() {
        findViewById(ViewIds.fixed).setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        findViewById(ViewIds.fixed).setVisibility(View.GONE);
    }

    /**
     * The retry action reruns submit, which re-reads the current form and info type.
     */
    private void showRequestError(RequestError error) {
        RequestErrorDialog.show(this, error, this::submit);
    }

    /**
     * Reads the ticket id, creates the request queue and wires all views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(StringIds.activityVisitorInfoRegistration);

        ticketId = getTicketId(getIntent());

        // finish() only schedules the close, so the queue and view setup below still run for this
        // instance.
        if (TextUtils.isEmpty(ticketId)) {
            finish();
        }

        // Volley.newRequestQueue creates the queue and starts it. Later, onStart and onStop start
        // and stop it with the activity's visibility.
        requestQueue = Volley.newRequestQueue(this);

        bindViews();
    }

    /**
     * Requests added while the queue is stopped wait in it until this start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        requestQueue.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        requestQueue.stop();
    }

    /**
     * Hides the soft keyboard using the decor view's window token. Nothing happens if the input
     * service is unavailable.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Records the transfer element before sending the transfer request.
     */
    private void onTransferClick(View view) {
        PageViewTracker.forElement("Tickets", "Information_Transfer").send();
        hideKeyboard();
        requestTransfer();
    }

    /**
     * The same views with ids code2d and pos_z both open their pickers and display the chosen sex
     * and prefecture text.
     */
    private void bindViews() {
        findViewById(ViewIds.optional).setOnClickListener(this::back);
        findViewById(ViewIds.multiply).setOnClickListener(this::onSelfInfoTitleClick);
        findViewById(ViewIds.or).setOnClickListener(this::onCompanionInfoTitleClick);

        findViewById(ViewIds.code2d).setOnClickListener(this::onSexSelectClick);
        findViewById(ViewIds.pos_z).setOnClickListener(this::onPrefectureSelectClick);
        findViewById(ViewIds.remove).setOnClickListener(this::onCheckedChanged);
        findViewById(ViewIds.mobile).setOnClickListener(this::onTransferClick);

        RadioGroup infoTypeRadio = findViewById(ViewIds.center);
        selfRadio = findViewById(ViewIds.true_condition);
        companionRadio = findViewById(ViewIds.sbc_beacon_reception);
        View selfInfoGroup = findViewById(ViewIds.wordyViewQRcode);
        View companionInfoGroup = findViewById(ViewIds.wordyViewSMS);
        // The self and companion field groups are passed into the listener, so only these two
        // views are toggled on each change.
        infoTypeRadio.setOnCheckedChangeListener((g, id) -> onInfoTypeChanged(selfInfoGroup, companionInfoGroup, g, id));

        // family name
        familyNameInput = findViewById(ViewIds.lastName);
        familyNameError = findViewById(ViewIds.lastNameWrongMsg);
        familyNameInput.addTextChangedListener(new SimpleTextWatcher(this::onFamilyNameChanged));

        // given name
        givenNameInput = findViewById(ViewIds.firstName);
        givenNameError = findViewById(ViewIds.firstNameWrongMsg);
        givenNameInput.addTextChangedListener(new SimpleTextWatcher(this::onGivenNameChanged));

        // sex
        sexText = findViewById(ViewIds.code2d);
        sexError = findViewById(ViewIds.errorMessage);

        // email
        emailInput = findViewById(ViewIds.mail);
        emailError = findViewById(ViewIds.emailErrorMessage);
        emailInput.addTextChangedListener(new SimpleTextWatcher(this::onEmailChanged));

        // phone number
        phoneInput = findViewById(ViewIds.telephoneNumber);
        phoneError = findViewById(ViewIds.telephoneNumberErrorMessage);
        phoneInput.addTextChangedListener(new SimpleTextWatcher(this::onPhoneChanged));

        // prefecture
        prefectureText = findViewById(ViewIds.pos_z);
        prefectureError = findViewById(ViewIds.prefectureErrorMessage);

        // address
        addressInput = findViewById(ViewIds.address);
        addressError = findViewById(ViewIds.addressErrorMessage);
        addressInput.addTextChangedListener(new SimpleTextWatcher(this::onAddressChanged));

        sendButton = findViewById(ViewIds.pos_x);
        // infoType is still null here on a fresh start, so the send button starts disabled until
        // an info-type radio is checked.
        sendButton.setEnabled(infoType != null);
        sendButton.setOnClickListener(this::onSendClick);
    }

    /**
     * Sets infoType from the checked radio id, toggles which field group is visible, and then
     * enables sending only for a known type.
     */
    private void onInfoTypeChanged(View selfInfoGroup, View companionInfoGroup, RadioGroup group, int checkedId) {
        if (checkedId == ViewIds.true_condition) {
            PageViewTracker.forElement("Tickets", "Information_Self").send();
            this.infoType = InfoType.SELF;
            selfInfoGroup.setVisibility(View.VISIBLE);
            companionInfoGroup.setVisibility(View.GONE);
        } else if (checkedId == ViewIds.sbc_beacon_reception) {
            PageViewTracker.forElement("Tickets", "Information_Other").send();
            this.infoType = InfoType.COMPANION;
            selfInfoGroup.setVisibility(View.GONE);
            companionInfoGroup.setVisibility(View.VISIBLE);
        } else {
            // Any other id, such as -1 when the group is cleared, resets infoType to null and
            // disables sending.
            this.infoType = null;
            selfInfoGroup.setVisibility(View.GONE);
            companionInfoGroup.setVisibility(View.VISIBLE);
        }

        sendButton.setEnabled(this.infoType != null);
    }

    /**
     * Adapts TextWatcher to a single onTextChanged callback. The before and after callbacks do
     * nothing, and a null listener is ignored.
     */
    private static class SimpleTextWatcher implements TextWatcher {
        interface OnTextChangedListener {
            void onTextChanged(CharSequence s, int start, int before, int count);
        }

        private final OnTextChangedListener listener;

        public SimpleTextWatcher(OnTextChangedListener listener) {
            this.listener = listener;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (listener != null) {
                listener.onTextChanged(s, start, before, count);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Each text-change handler clears its field's error marker and hides its error view on the
     * first edit after a failed validation. It does nothing otherwise.
     */
    private void onFamilyNameChanged(CharSequence s, int start, int before, int count) {
        if (familyNameInput.isSelected()) {
            familyNameError.setVisibility(View.GONE);
            familyNameInput.setSelected(false);
        }
    }

    private void onGivenNameChanged(CharSequence s, int start, int before, int count) {
        if (givenNameInput.isSelected()) {
            givenNameError.setVisibility(View.GONE);
            givenNameInput.setSelected(false);
        }
    }

    private void onEmailChanged(CharSequence s, int start, int before, int count) {
        if (emailInput.isSelected()) {
            emailError.setVisibility(View.GONE);
            emailInput.setSelected(false);
        }
    }

    private void onPhoneChanged(CharSequence s, int start, int before, int count) {
        if (phoneInput.isSelected()) {
            phoneInput.setSelected(false);
            phoneError.setVisibility(View.GONE);
        }
    }

    private void onAddressChanged(CharSequence s, int start, int before, int count) {
        if (addressInput.isSelected()) {
            addressInput.setSelected(false);
            addressError.setVisibility(View.GONE);
        }
    }

    private void onSendClick(View view) {
        submit();
    }

    /**
     * Result code 1034 returns the ticket id to the caller when the user acknowledges a successful
     * send.
     */
    private void onSendSuccessConfirm(DialogInterface dialog, int which) {
        setResult(1034, new Intent().putExtra("extra_ticket_id", ticketId));
        finish();
    }

    /**
     * The self and companion success paths share the same success dialog. Their error paths share
     * the retry dialog.
     */
    private void onSelfSendSuccess(Boolean value) throws Exception {
        hideProgress();
        showSendSuccessDialog();
    }

    private void onSelfSendError(RequestError e) {
        hideProgress();
        showRequestError(e);
    }

    private void onOtherSendSuccess(Boolean value) throws Exception {
        hideProgress();
        showSendSuccessDialog();
    }

    private void onOtherSendError(RequestError e) {
        hideProgress();
        showRequestError(e);
    }

    /**
     * Result code 1035 returns the ticket id plus the text from the transfer response, which
     * getSharedText reads back.
     */
    private void onTransferSuccess(String value) throws Exception {
        hideProgress();

        setResult(1035, new Intent()
                .putExtra("extra_ticket_id", ticketId)
                .putExtra("extra_ticket_transfer_shared_text", value));
        finish();
    }

    /**
     * The retry here repeats the transfer request, not the form submit.
     */
    private void onTransferError(RequestError error) {
        hideProgress();
        RequestErrorDialog.show(this, error, this::requestTransfer);
    }

    /**
     * Builds one request from infoType and the checkbox state. SELF skips validation, and any
     * other type sends only if validateForm passes.
     */
    public void submit() {
        PageViewTracker.forElement("Tickets", "Information_Send").send();

        CheckBox checkBox = findViewById(ViewIds.opinionBox2);
        TicketRequest request = null;
        if (infoType == InfoType.SELF) {
            request = TicketApi.updateUserDataPermission(this, ticketId, checkBox.isChecked(), this::onSelfSendSuccess, this::onSelfSendError);
        } else if (validateForm()) {
            // All text fields are trimmed. Sex goes as its int converted to a string, and the
            // prefecture as the displayed label text.
            request = TicketApi.updateUserMapping(
                    this,
                    ticketId,
                    checkBox.isChecked(),
                    givenNameInput.getText().toString().trim(),
                    familyNameInput.getText().toString().trim(),
                    phoneInput.getText().toString().trim(),
                    emailInput.getText().toString().trim(),
                    sex.sex + "",
                    prefectureText.getText().toString().trim(),
                    addressInput.getText().toString().trim(),
                    this::onOtherSendSuccess,
                    this::onOtherSendError);
        }

        // A failed validation, or no request from TicketApi, leaves the progress view hidden and
        // sends nothing.
        if (request == null) {
            return;
        }

        showProgress();
        requestQueue.add(request);
    }

    /**
     * Checks every field without stopping at the first failure, so all invalid fields are flagged
     * in one pass. It returns true only if none failed.
     */
    private boolean validateForm() {
        boolean isValid = true;
        String familyNameText = familyNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(familyNameText)) {
            familyNameInput.setSelected(true);
            familyNameError.setText(AppStringIds.errorRequired);
            familyNameError.setVisibility(View.VISIBLE);
            isValid = false;
        }

        String givenNameText = givenNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(givenNameText)) {
            givenNameInput.setSelected(true);
            givenNameError.setText(AppStringIds.errorRequired);
            givenNameError.setVisibility(View.VISIBLE);
            isValid = false;
        }

        if (sex == Sex.UNKNOWN) {
            sexText.setSelected(true);
            sexError.setVisibility(View.VISIBLE);
            isValid = false;
        }

        String emailText = emailInput.getText().toString().trim();
        Pattern emailPattern = Pattern.compile("^[a-zA-Z0-9_\\-.]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$");
        if (TextUtils.isEmpty(emailText)) {
            emailInput.setSelected(true);
            emailError.setText(AppStringIds.errorRequired);
            emailError.setVisibility(View.VISIBLE);
            isValid = false;
        } else if (!emailPattern.matcher(emailText).matches()) {
            emailInput.setSelected(true);
            emailError.setText(AppStringIds.errorInvalidEmail);
            emailError.setVisibility(View.VISIBLE);
            isValid = false;
        }

        // The phone and prefecture errors only toggle visibility, because no message text is set
        // for them here.
        String phoneText = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phoneText)) {
            phoneInput.setSelected(true);
            phoneError.setVisibility(View.VISIBLE);
            isValid = false;
        }

        if (TextUtils.isEmpty(prefectureText.getText().toString().trim())) {
            prefectureText.setSelected(true);
            prefectureError.setVisibility(View.VISIBLE);
            isValid = false;
        }

        if (TextUtils.isEmpty(addressInput.getText().toString().trim())) {
            addressInput.setSelected(true);
            addressError.setText(AppStringIds.errorRequired);
            addressError.setVisibility(View.VISIBLE);
            isValid = false;
        }

        return isValid;
    }

    /**
     * Shows a one-button dialog. Pressing OK sets the result and closes the screen through
     * onSendSuccessConfirm.
     */
    private void showSendSuccessDialog() {
        PageViewTracker.forElement("Tickets", "Information_SendSuccess").send();
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(AppStringIds.visitorInfoSendSuccess)
                .setPositiveButton(AppStringIds.ok, this::onSendSuccessConfirm)
                .create();
        dialog.show();
    }

    /**
     * Flips the permission checkbox whenever its row is clicked. submit reads this same checkbox.
     */
    public void onCheckedChanged(View view) {
        CheckBox checkBox = findViewById(ViewIds.opinionBox2);
        checkBox.setChecked(!checkBox.isChecked());
    }

    /**
     * Shares the progress view and request queue with submit. A null request from TicketApi sends
     * nothing.
     */
    private void requestTransfer() {
        TicketRequest request = TicketApi.transferTicket(this, ticketId, this::onTransferSuccess, this::onTransferError);
        if (request == null) {
            return;
        }

        showProgress();
        requestQueue.add(request);
    }
}
