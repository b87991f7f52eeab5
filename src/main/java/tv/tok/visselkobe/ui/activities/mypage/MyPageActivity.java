/*
 * Shows a membership page that switches between a member view of course barcodes grouped into SKU
 * tabs and a non-member view with an enrollment banner. onCreate fetches the member name, a bearer
 * token and the enrollment banner in parallel; the token leads to loadCourses, whose result or 401
 * error decides which view renders and then triggers the stamp banner, news, today's ticket and
 * match-day requests. All screen data lives in pageState, which each handler replaces through a
 * with* call before redrawing. Coming back from the enrollment destination reruns the token
 * request with force set, which skips the follow-up loads unless the user has since become a
 * member.
 */
package tv.tok.visselkobe.ui.activities.mypage;

import app.binding.CardContainerBinding;
import app.binding.DetailScreenBinding;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleKt;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import app.ui.adapters.BindingAdapter;
import app.ui.adapters.BindingViewHolder;
import app.ui.adapters.ParallaxTransformer;

import okhttp3.Response;

import org.jetbrains.annotations.Contract;

import retrofit2.HttpException;

import tv.tok.visselkobe.core.idsdk.ErrorDialogHelper;

import di.usecase.UseCaseFactory;

import resources.AppStringIds;
import resources.AppDrawables;

import tv.tok.visselkobe.PageViewTracker;
import tv.tok.visselkobe.AppState;
import tv.tok.visselkobe.core.idsdk.IdsdkTool;
import tv.tok.visselkobe.core.model.Failure;
import tv.tok.visselkobe.core.model.MatchDayEvent;
import tv.tok.visselkobe.core.model.Notify;
import tv.tok.visselkobe.model.Course;
import tv.tok.visselkobe.model.Courses;
import tv.tok.visselkobe.model.MemberNameResponse;
import tv.tok.visselkobe.model.MyPageBannerResponse;
import tv.tok.visselkobe.model.NewsResponse;
import tv.tok.visselkobe.model.StampBanner;
import tv.tok.visselkobe.remote.app.AppRepository;
import tv.tok.visselkobe.remote.mypage.MyPageRepository;
import tv.tok.visselkobe.remote.rakuten.RakutenRepository;
import tv.tok.visselkobe.remote.ticket.RequestError;
import tv.tok.visselkobe.ui.ImageVariant;
import tv.tok.visselkobe.ui.activities.MyMemoryActivity;
import tv.tok.visselkobe.ui.activities.WebActivity;
import tv.tok.visselkobe.ui.activities.stamp.StampActivity;
import tv.tok.visselkobe.ui.sharedviews.MatchResult;
import tv.tok.visselkobe.utils.CollectionUtils;
import tv.tok.visselkobe.utils.DateUtils;
import tv.tok.visselkobe.utils.DimenUtils;
import tv.tok.visselkobe.utils.LocalizedText;
import tv.tok.visselkobe.utils.NullSafeUtils;

public class MyPageActivity extends MyPageActivityBase {
    /**
     * Replaced rather than mutated: every handler assigns the result of a with* call and then
     * redraws, so renderState reads one snapshot. A null currentSelect means no member course is
     * selected and the non-member layout is shown.
     */
    private MyPageState pageState = new MyPageState();
    /**
     * Assigned in onCreate before any request starts; every callback below dereferences it.
     */
    private DetailScreenBinding binding;
    /**
     * Cached enrollment banner; loadAppBanner skips the request once it is set, and
     * updateBannerVisibility and onEnrollmentClick read it, treating null as no banner.
     */
    private MyPageBannerResponse banner;
    /**
     * Set when enrollment opens in an outside app; onStart clears it and reloads courses with
     * force, so the page refreshes once the user comes back.
     */
    private boolean openExternalPending = false;

    /**
     * Created in onCreate; the lifecycle hooks go through NullSafeUtils.ifPresent so they tolerate
     * it still being null.
     */
    private MyPageRequestHelper requestHelper = null;

    /**
     * Both launchers are registered at the end of onCreate, as the Activity Result API requires
     * registration before the activity reaches STARTED.
     */
    private ActivityResultLauncher<Intent> intentLauncher;
    private ActivityResultLauncher<String> permissionLauncher;

    /**
     * Stores the name and redraws; renderState only uses it for the barcode card title when a
     * member course is selected.
     */
    private void handleMemberNameResult(@NonNull MemberNameResponse memberNameResponse) {
        pageState = pageState.withMemberName(memberNameResponse);
        renderState();
    }

    /**
     * Shows a dialog only when ErrorDialogHelper.isError returns false for the throwable; its
     * retry action reruns loadRakutenMember and its other action finishes the activity.
     */
    private void handleMemberNameError(@NonNull Throwable throwable) {
        if (!ErrorDialogHelper.INSTANCE.isError(throwable)) {
            ErrorDialogHelper.INSTANCE.showErrorDialog(this, throwable, this::loadRakutenMember, this::finish);
        }
    }

    /**
     * The list is stored in state and drawn by showCourseList, which renders the news section.
     */
    private void handleNewsResult(@NonNull List<NewsResponse.NewsModel> data) {
        pageState = pageState.withNews(data);
        showCourseList();
    }

    /**
     * A failed news request hides the whole news section, the empty view included, rather than
     * showing an empty list.
     */
    private void handleNewsError(@NonNull Throwable throwable) {
        binding.newsSection.setVisibility(View.GONE);
        binding.newsListContainer.setVisibility(View.GONE);
        binding.newsEmptyView.setVisibility(View.GONE);
    }

    /**
     * Caches the response first so later visibility checks and enrollment clicks see it even when
     * the first model has no image or button. Visibility is only recomputed when a button exists;
     * with a model but no button the early return leaves the banner views as they were.
     */
    private void showBanner(@NonNull MyPageBannerResponse it) {
        banner = it;
        MyPageBannerResponse.MyPageBannerModel model = CollectionUtils.firstOrNull(it.getMypageBanner());
        if (model == null) return;

        String bannerURL = model.getBannerURL();
        if (!TextUtils.isEmpty(bannerURL)) {
            Glide.with(binding.bannerImage).load(bannerURL).into(binding.bannerImage);
        }

        MyPageBannerResponse.MyPageButtonModel button = model.getButton();
        if (button == null) return;
        binding.enrollmentButtonText.setText(button.getText());
        updateBannerVisibility();
    }

    /**
     * Recomputes visibility with banner still null, which hides the banner image and button if the
     * non-member layout is showing.
     */
    private void onBannerError(@NonNull Throwable throwable) {
        updateBannerVisibility();
    }

    /**
     * Only the first button entry is used; if there is none, the BelveTix button keeps whatever
     * visibility it had. The image size follows ImageVariant.pick, with the large URL as the
     * fallback for any variant other than SMALL and MEDIUM.
     */
    private void showStampBanner(@NonNull StampBanner response) {
        StampBanner.ButtonsDTO buttons = CollectionUtils.firstOrNull(response.getButtons());
        if (buttons == null) return;
        String uri;
        switch (ImageVariant.pick(this)) {
            case SMALL:
                uri = buttons.getButtonImageSmallURL();
                break;
            case MEDIUM:
                uri = buttons.getButtonImageMediumURL();
                break;
            default:
                uri = buttons.getButtonImageLargeURL();
                break;
        }
        binding.belveTixButton.setVisibility(View.VISIBLE);
        Glide.with(this).load(uri).into(binding.belveTixImage);
    }

    /**
     * Reads the title string once per bind so the click lambda captures it; a tap opens the item
     * link in the in-app web screen under that generic news title rather than the item's own
     * title.
     */
    private void bindNewsItem(@NonNull BindingViewHolder<CardContainerBinding> holder, @NonNull CardContainerBinding binding, @NonNull NewsResponse.NewsModel model, int position) {
        Glide.with(this).load(model.getImgLink()).into(binding.includedBinding.imageView);
        binding.includedBinding.titleText.setText(model.getTitle());
        String newsTitle = this.getString(AppStringIds.newsTitle);
        binding.getRoot().setOnClickListener((v) -> {
            onNewsItemClick(model, newsTitle, v);
        });
    }

    /**
     * The zero arguments switch off the enter and exit animation for the barcode screen.
     */
    private void showFullScreenBarcode(@NonNull String rawCode) {
        Intent code = FullScreenBarcodeActivity.createIntent(this, rawCode);
        startActivity(code);
        overridePendingTransition(0, 0);
    }

    /**
     * Passed to requestHelper as its guest callback; it swaps the match result and memory button
     * for the empty view.
     */
    private void showGuestView() {
        binding.matchResultView.setVisibility(View.GONE);
        binding.myMemoryButton.setVisibility(View.GONE);
        binding.matchResultEmptyView.setVisibility(View.VISIBLE);
    }

    /**
     * A 401 from either a Retrofit HttpException or a RequestError whose response code is 401
     * counts as a non-member and shows the enrollment view; any other failure shows the retry
     * layout. For example a RequestError with a null response maps to null, which does not equal
     * 401, so it falls to the error layout. When force is false the stamp banner and news still
     * load here, since onCoursesLoaded never ran to start them.
     */
    private void showError(@NonNull Throwable throwable, boolean force) {
        binding.loadingView.setVisibility(View.GONE);
        if ((throwable instanceof HttpException && ((HttpException) throwable).code() == 401) ||
                (throwable instanceof RequestError && Objects.equals(NullSafeUtils.mapIfPresent(((RequestError)throwable).response, Response::code), 401))) {
            binding.skuTabs.setVisibility(View.GONE);
            binding.memberLayout.setVisibility(View.GONE);
            binding.nonMemberLayout.setVisibility(View.VISIBLE);
            updateBannerVisibility();
            binding.errorLayout.setVisibility(View.GONE);
        } else {
            binding.skuTabs.setVisibility(View.GONE);
            binding.memberLayout.setVisibility(View.GONE);
            binding.nonMemberLayout.setVisibility(View.GONE);
            binding.errorLayout.setVisibility(View.VISIBLE);
        }

        if (!force) {
            this.loadStampBanner();
            this.loadMyPageData();
        }
    }

    /**
     * The memory button appears only when the result list has at least one entry.
     */
    private void showMatchResult(@NonNull MatchResult value) {
        binding.myMemoryButton.setVisibility(value.getList().size() > 0 ? View.VISIBLE : View.GONE);
        binding.matchResultView.setVisibility(View.VISIBLE);
        binding.matchResultView.setData(value);
    }

    private void openExternalUrl(@NonNull String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * External links go to whatever app handles ACTION_VIEW; internal ones open WebActivity titled
     * in the current locale's language.
     */
    private void openLink(boolean external, String url, String titleJa, String titleEn) {
        if (external) {
            openExternalUrl(url);
        } else {
            startActivity(createWebIntent(url, LocalizedText.pickByLocale(titleJa, titleEn)));
        }
    }

    /**
     * Acts only while the non-member layout is visible, so member screens never show the banner;
     * because renderState, showError and both banner callbacks call it, whichever of the course
     * and banner requests finishes last settles the views. A model with an empty URL hides just
     * the image, and one without a button hides just the button.
     */
    private void updateBannerVisibility() {
        MyPageBannerResponse.MyPageBannerModel model = CollectionUtils.firstOrNull(NullSafeUtils.mapIfPresent(banner, MyPageBannerResponse::getMypageBanner));
        if (binding.nonMemberLayout.getVisibility() != View.VISIBLE) return;
        if (model == null) {
            binding.bannerImage.setVisibility(View.GONE);
            binding.enrollmentButton.setVisibility(View.GONE);
            return;
        }
        String bannerURL = NullSafeUtils.mapIfPresent(model, MyPageBannerResponse.MyPageBannerModel::getBannerURL);
        MyPageBannerResponse.MyPageButtonModel button = NullSafeUtils.mapIfPresent(model, MyPageBannerResponse.MyPageBannerModel::getButton);
        binding.bannerImage.setVisibility(TextUtils.isEmpty(bannerURL) ? View.GONE : View.VISIBLE);
        binding.enrollmentButton.setVisibility(button == null ? View.GONE : View.VISIBLE);
    }

    private void loadAuthToken() {
        requestAuthToken(false);
    }

    /**
     * Shows the loader, then passes the token and the same force flag on to loadCourses; a token
     * failure opens a dialog whose retry repeats this with force unchanged.
     */
    private void requestAuthToken(boolean force) {
        binding.loadingView.setVisibility(View.VISIBLE);
        IdsdkTool.getInstance().requestBearerToken(s -> loadCourses(force, s), throwable -> onAuthError(force, throwable));
    }

    /**
     * Every repository call uses the lifecycle coroutine scope, so pending requests are cancelled
     * when the activity is destroyed.
     */
    private void loadRakutenMember() {
        RakutenRepository.INSTANCE.getNameAsync(LifecycleKt.getCoroutineScope(getLifecycle()), this::handleMemberNameResult, this::handleMemberNameError);
    }

    /**
     * News depends on currentSelect, so calling this before courses load fetches with no selected
     * SKU.
     */
    private void loadMyPageData() {
        // reqNews
        MyPageRepository.INSTANCE.getNewsData(LifecycleKt.getCoroutineScope(getLifecycle()), pageState.currentSelect, this::handleNewsResult, this::handleNewsError);
    }

    /**
     * The cached banner check makes this a one-time fetch for the activity's life.
     */
    private void loadAppBanner() {
        if (banner != null) return;
        AppRepository.INSTANCE.loadNotEnrollmentBanner(LifecycleKt.getCoroutineScope(getLifecycle()), this::showBanner, this::onBannerError);
    }

    /**
     * Only a success callback is passed, so a failed request changes no view.
     */
    private void loadStampBanner() {
        MyPageRepository.INSTANCE.getStampBanner(LifecycleKt.getCoroutineScope(getLifecycle()), this::showStampBanner);
    }
    /**
     * Rebuilds the tabs from scratch in ViewSku declaration order, not set order. More than three
     * SKUs switch to scrollable mode; four SKUs scroll while three share the width. The tag is set
     * after addTab: adding the first tab to an empty TabLayout auto-selects it, and the listener
     * then sees a null tag and ignores it. The later tab.select() on the stored SKU fires the
     * listener with a tag, or only onTabReselected if that SKU is the first tab.
     */
    private void updateSkuTabs() {
        MyPageState state = pageState;
        ViewSku select = state.currentSelect;
        Set<ViewSku> skus = state.getSkus();
        binding.skuTabs.removeAllTabs();
        binding.skuTabs.setTabMode(skus.size() > 3 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
        for (ViewSku sku : ViewSku.values()) {
            if (!skus.contains(sku)) continue;
            TabLayout.Tab tab = binding.skuTabs.newTab();
            binding.skuTabs.addTab(tab);
            tab.setTag(sku);
            tab.setText(getSkuLabel(sku));
            if (select == sku) {
                tab.select();
            }
        }
    }

    /**
     * Makes the section visible, then picks between the empty view and the list; a fresh adapter
     * is built on each call, replacing any previous one.
     */
    private void showCourseList() {
        binding.newsSection.setVisibility(View.VISIBLE);
        if (pageState.newsListData.isEmpty()) {
            binding.newsEmptyView.setVisibility(View.VISIBLE);
            binding.newsListContainer.setVisibility(View.GONE);
        } else {
            binding.newsEmptyView.setVisibility(View.GONE);
            binding.newsListContainer.setVisibility(View.VISIBLE);
            binding.newsRecyclerView.setAdapter(new BindingAdapter<>(pageState.newsListData,
                    this::inflateItemBinding, this::bindNewsItem));
        }
    }

    /**
     * Draws the page from pageState and clears loading and error states. A null currentSelect
     * means non-member; an empty SKU set returns early, leaving both layouts as they were.
     * Otherwise it builds barcode cards for the selected SKU, with the page indicator only for
     * more than one course and an icon in place of tabs when exactly one SKU exists.
     */
    private void renderState() {
        binding.loadingView.setVisibility(View.GONE);
        binding.errorLayout.setVisibility(View.GONE);
        MyPageState state = pageState;
        ViewSku sku = state.currentSelect;
        if (sku == null) {
            // non-member
            binding.memberLayout.setVisibility(View.GONE);
            binding.nonMemberLayout.setVisibility(View.VISIBLE);
            updateBannerVisibility();
            return;
        }
        Set<ViewSku> skus = state.getSkus();
        if (skus.size() < 1) return;
        binding.memberLayout.setVisibility(View.VISIBLE);
        binding.nonMemberLayout.setVisibility(View.GONE);
        List<Course> currentCourse = state.getSelectedCourses();
        MemberNameResponse memberNameResponse = state.name;
        SpannableString title = null;
        if (memberNameResponse != null) {
            String name = getString(AppStringIds.memberNameFormat, memberNameResponse.getLastName(), memberNameResponse.getFirstName());
            title = new SpannableString(name);
            // The final two characters are shrunk to 87.5% wherever the match sits; a formatted
            // name of length 8 gets the span over indices 6 to 8.
            if (name.contains("さま")) {
                title.setSpan(new RelativeSizeSpan(0.875f), name.length() - 2, name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        // A new adapter on each render resets the pager to the first course; tapping a barcode
        // opens it full screen.
        CourseBarcodeAdapter adapter = new CourseBarcodeAdapter(currentCourse, title, this::showFullScreenBarcode);
        binding.courseViewPager.setAdapter(adapter);
        binding.skuHeader.setSkuType(sku);
        if (currentCourse.size() > 1) {
            binding.pageIndicatorContainer.setVisibility(View.VISIBLE);
            int[] skuColors = getSkuColors(sku);
            // The two colors go to the indicator in the array order from getSkuColors.
            binding.pageIndicator.setColors(skuColors[0], skuColors[1]);
            binding.pageIndicator.setCount(adapter.getItemCount());
        } else {
            binding.pageIndicatorContainer.setVisibility(View.GONE);
        }
        if (skus.size() == 1) {
            binding.skuTabs.setVisibility(View.GONE);
            binding.skuIcon.setVisibility(View.VISIBLE);
            Glide.with(this).load(getSkuIconRes(sku)).into(binding.skuIcon);
        } else {
            binding.skuTabs.setVisibility(View.VISIBLE);
            binding.skuIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates without attaching, leaving RecyclerView to add the view itself.
     */
    @NonNull
    private CardContainerBinding inflateItemBinding(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        return CardContainerBinding.inflate(inflater, parent, false);
    }

    /**
     * Builds the in-app web screen intent with url and title extras and the navigation bar flag
     * off.
     */
    private Intent createWebIntent(@NonNull String url, @NonNull String title) {
        Intent intent = new Intent(this, WebActivity.class);
        Bundle extras = new Bundle();
        extras.putString("url", url);
        extras.putString("title", title);
        extras.putBoolean("is_navigation_bar_visible", false);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Unlisted SKUs yield 0, meaning no drawable resource.
     */
    @Contract(pure = true)
    @DrawableRes
    private int getSkuIconRes(@NonNull ViewSku sku) {
        switch (sku) {
            case REGULAR:
                return AppDrawables.regularSkuIcon;
            case GOLD:
                return AppDrawables.goldSkuIcon;
            case PREMIUM:
                return AppDrawables.premiumSkuIcon;
            case KIDS:
                return AppDrawables.kidsSkuIcon;
            case VISSEL_PLUS:
                return AppDrawables.visselPlusSkuIcon;
            case ADVANCE:
                return AppDrawables.advanceSkuIcon;
            default:
                return 0;
        }
    }

    /**
     * Each pair repeats one RGB value, first at alpha 0x33 and then fully opaque, so both
     * indicator colors share a hue; unlisted SKUs get two fully transparent zeros.
     */
    @Contract(pure = true, value = "_ -> new")
    @NonNull
    @ColorInt
    private int[] getSkuColors(@NonNull ViewSku sku) {
        switch (sku) {
            case REGULAR:
                return new int[]{0x33940021, 0xff940021};
            case GOLD:
                return new int[]{0x33998400, 0xff998400};
            case PREMIUM:
                return new int[]{0x33333333, 0xff333333};
            case KIDS:
                return new int[]{0x33007500, 0xff007500};
            case VISSEL_PLUS:
                return new int[]{0x33000070, 0xff000070};
            case ADVANCE:
                return new int[]{0x3300a6ba, 0xff00a6ba};
            default:
                return new int[]{0, 0};
        }
    }

    /**
     * Spaces news items as pairs per row: even positions get half the gap on the right, odd ones
     * the rest on the left, so the two parts always sum to the full gap; a 27px gap gives 13px and
     * 14px. Positions 0 and 1 get no top offset and every later item gets the vertical gap.
     */
    @Contract(pure = true, value = " -> new")
    @NonNull
    private RecyclerView.ItemDecoration createItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildLayoutPosition(view);
                int horizontalSpacing = DimenUtils.dpToPx(view.getContext(), 13);
                int verticalSpacing = DimenUtils.dpToPx(view.getContext(), 8);

                if (position % 2 == 0) {
                    outRect.right = horizontalSpacing / 2;
                } else {
                    outRect.left = horizontalSpacing - horizontalSpacing / 2;
                }

                if (position > 1) {
                    outRect.top = verticalSpacing;
                }
            }
        };
    }

    /**
     * Unlisted SKUs get an empty label.
     */
    private String getSkuLabel(@NonNull ViewSku sku) {
        switch (sku) {
            case REGULAR:
                return this.getString(AppStringIds.skuRegular);
            case GOLD:
                return this.getString(AppStringIds.skuGold);
            case PREMIUM:
                return this.getString(AppStringIds.skuPremium);
            case KIDS:
                return this.getString(AppStringIds.skuKids);
            case VISSEL_PLUS:
                return this.getString(AppStringIds.skuVisselPlus);
            case ADVANCE:
                return this.getString(AppStringIds.skuAdvance);
            default:
                return "";
        }
    }

    /**
     * Hides every state view so nothing shows until the first callback decides between member,
     * non-member and error; the BelveTix button and match-day banner are left to their own
     * callbacks.
     */
    private void setupViews() {

        binding.errorLayout.setVisibility(View.GONE);
        binding.skuTabs.setVisibility(View.GONE);
        binding.memberLayout.setVisibility(View.GONE);
        binding.nonMemberLayout.setVisibility(View.GONE);
        binding.newsSection.setVisibility(View.GONE);
        binding.newsListContainer.setVisibility(View.GONE);
        binding.newsEmptyView.setVisibility(View.GONE);

        binding.courseViewPager.setPageTransformer(ParallaxTransformer.create(this, 24, 12));
        binding.closeButton.setOnClickListener(this::onCloseClick);
        binding.retryButton.setOnClickListener(this::onRetryClick);
        binding.enrollmentButton.setOnClickListener(this::onEnrollmentClick);
        binding.skuTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(@NonNull TabLayout.Tab tab) {
                // Tags are only set by updateSkuTabs, so a tab without a ViewSku tag, such as the
                // auto-selected first one, is ignored. ADVANCE falls to default and sends no
                // tracking event.
                Object sku = tab.getTag();
                if (!(sku instanceof ViewSku)) return;
                switch ((ViewSku)sku) {
                    case REGULAR:
                        PageViewTracker.forElement("Mypage", "Regular").send();
                        break;
                    case GOLD:
                        PageViewTracker.forElement("Mypage", "Gold").send();
                        break;
                    case PREMIUM:
                        PageViewTracker.forElement("Mypage", "Premium").send();
                        break;
                    case KIDS:
                        PageViewTracker.forElement("Mypage", "Kids").send();
                        break;
                    case VISSEL_PLUS:
                        PageViewTracker.forElement("Mypage", "VisselPlus").send();
                        break;
                    default:
                        break;
                }
                // After switching SKU the app bar expands and the scroll resets, so the new SKU's
                // cards start at the top.
                pageState = pageState.withSelectedSku((ViewSku) sku);
                renderState();
                binding.appBar.setExpanded(true, true);
                binding.scrollView.scrollTo(0, 0);
            }

            @Override
            public void onTabUnselected(@NonNull TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(@NonNull TabLayout.Tab tab) {

            }
        });
        // Forwards all three pager callbacks to the indicator so it follows both drag progress and
        // settled pages.
        binding.courseViewPager.setOffscreenPageLimit(1);
        binding.courseViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                binding.pageIndicator.getDelegate().onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                binding.pageIndicator.getDelegate().onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                binding.pageIndicator.getDelegate().onPageSelected(position);
            }
        });
        binding.subscriptionButton.setOnClickListener(this::onSubscriptionClick);
        binding.belveTixButton.setOnClickListener(this::onBelveTixClick);
        binding.newsRecyclerView.addItemDecoration(createItemDecoration());
        binding.newsMoreButton.setOnClickListener(this::onNewsClick);
        binding.matchResultView.setRequestPermission(this::requestStoragePermission);
        binding.matchResultView.setWindowProvider(this::getWindow);
        binding.myMemoryButton.setOnClickListener(this::onMemoryClick);
    }

    private void onCloseClick(View view) {
        this.finish();
    }

    private void onRetryClick(View view) {
        requestAuthToken(false);
    }

    private void onEnrollmentClick(View view) {
        PageViewTracker.forElement("Mypage", "Enrollment").send();

        // Walks banner, first model and button null-safely; any missing step ends the click after
        // tracking.
        MyPageBannerResponse.MyPageButtonModel button = NullSafeUtils.mapIfPresent(CollectionUtils.firstOrNull(
                NullSafeUtils.mapIfPresent(banner, MyPageBannerResponse::getMypageBanner)
        ), MyPageBannerResponse.MyPageBannerModel::getButton);
        if (button == null) return;
        // Both paths lead to a forced course reload on return: external opens set
        // openExternalPending for onStart, internal ones go through intentLauncher to
        // onIntentResult.
        if (button.isDestinationExternal()) {
            openExternalPending = true;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(button.getDestinationURL()));
            startActivity(intent);
        } else {
            Intent webIntent = createWebIntent(
                    button.getDestinationURL(),
                    LocalizedText.pickByLocale(button.getDestinationTitle(), button.getDestinationTitleEN())
            );
            intentLauncher.launch(webIntent);
        }
    }

    private void onSubscriptionClick(View view) {
        startActivity(createWebIntent("https://subscription.members.example/sign_in", getString(AppStringIds.subscriptionTitle)));
    }

    private void onBelveTixClick(View view) {
        PageViewTracker.forElement("Mypage", "BelveTix").send();
        startActivity(new Intent(this, StampActivity.class));
    }

    /**
     * Non-members get a news list filtered to the current calendar year; members get a different
     * fixed news page.
     */
    private void onNewsClick(View view) {
        String title = this.getString(AppStringIds.newsTitle);
        startActivity(createWebIntent(
                pageState.currentSelect == null ?
                        String.format(Locale.getDefault(), "https://www.football-club.example/news/?year=%d&month=&c=14", Calendar.getInstance().get(Calendar.YEAR)) :
                        "https://www.football-club.example/fc/news/", title));
    }

    /**
     * The result lands in onPermissionResult, which saves the ticket only on grant.
     */
    private void requestStoragePermission() {
        permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void onMemoryClick(View view) {
        MyMemoryActivity.start(this, binding.matchResultView.getData());
    }

    private void onNewsItemClick(@NonNull NewsResponse.NewsModel news, String title, View view) {
        startActivity(createWebIntent(news.getLink(), title));
    }

    /**
     * Runs whatever the result code, so leaving the web screen in any way reloads courses with
     * force.
     */
    private void onIntentResult(ActivityResult result) {
        requestAuthToken(true);
    }

    private void onPermissionResult(Boolean aBoolean) {
        if (aBoolean) {
            binding.matchResultView.saveTicket();
        } else {
            Toast.makeText(this, AppStringIds.permissionDeniedMessage, Toast.LENGTH_SHORT).show();
        }
    }

    private void reloadAuth(boolean force) {
        requestAuthToken(force);
    }

    private void onAuthError(boolean force, @NonNull Throwable throwable) {
        ErrorDialogHelper.INSTANCE.showErrorDialog(this, throwable, () -> reloadAuth(force), this::finish);
    }

    /**
     * Today's ticket only shows for members, even when requestHelper reports it visible.
     */
    private void setNotifyVisible(Boolean visible) {
        int flag = visible && pageState.currentSelect != null ? View.VISIBLE : View.GONE;
        binding.todayTicketTitle.setVisibility(flag);
        binding.todayTicket.getRoot().setVisibility(flag);
    }

    private void onMatchDayClick(@NonNull MatchDayEvent event, String url, View view) {
        openLink(event.getDestinationExternal(), url, event.getDestinationTitle(), event.getDestinationTitleEN());
    }

    /**
     * A success outside its from-to window hides the banner; inside it, the English language code
     * picks the EN image and link and any other code the default ones. Failures hide the banner
     * and log only NormalError throwables.
     */
    private void showMatchDayNotify(@NonNull Notify<MatchDayEvent> notify) {
        if (notify instanceof Notify.Success) {
            MatchDayEvent event = ((Notify.Success<MatchDayEvent>) notify).getValue();
            if (!DateUtils.isNowBetween(event.getFrom(), event.getTo())) {
                binding.matchDayBanner.setVisibility(View.GONE);
                return;
            }
            binding.matchDayBanner.setVisibility(View.VISIBLE);
            String img;
            String url;
            if (Locale.ENGLISH.getLanguage().equals(AppState.languageCode)) {
                img = event.getButtonImageURLEN();
                url = event.getDestinationURLEN();
            } else {
                img = event.getButtonImageURL();
                url = event.getDestinationURL();
            }
            Glide.with(this).load(img).into(binding.matchDayBannerImage);
            binding.matchDayBanner.setOnClickListener((v) -> onMatchDayClick(event, url, v));
        } else if (notify instanceof Notify.Failed) {
            Failure f = ((Notify.Failed) notify).getFailure();
            if (f instanceof Failure.NormalError) {
                timber.log.Timber.e(((Failure.NormalError) f).getThrowable(),
                        "Get match day error."
                );
            }
            binding.matchDayBanner.setVisibility(View.GONE);

        }
    }

    /**
     * Dereferenced in onCreate and onCoursesLoaded, so it must be set before onCreate runs.
     */
    UseCaseFactory session;

    /**
     * Renders and rebuilds tabs first, then starts the follow-up requests. The guard skips them
     * only on a forced reload where the user is still not a member; a forced reload that finds a
     * member reloads everything. Match-day events are only requested for members.
     */
    private void onCoursesLoaded(boolean force, @NonNull Courses courses) {
        pageState = pageState.withCourses(courses);
        renderState();
        updateSkuTabs();
        if (!force || pageState.currentSelect != null) {
            loadStampBanner();
            loadMyPageData();

            requestHelper.requestTodayTicket(this, this::setNotifyVisible);
            if (pageState.currentSelect != null) {
                requestHelper.requestMatchDayEvent(this, session.getMatchDayEventUseCase(), this::showMatchDayNotify);
            }
        }
    }

    /**
     * Forwards force so showError can skip the follow-up loads on reloads.
     */
    private void onCoursesError(boolean force, @NonNull Throwable throwable) {
        showError(throwable, force);
    }

    /**
     * The token may be null; the repository receives it as is.
     */
    private void loadCourses(boolean force, @Nullable String token) {
        MyPageRepository.INSTANCE.getCourses(LifecycleKt.getCoroutineScope(getLifecycle()), token, courses -> onCoursesLoaded(force, courses), throwable -> onCoursesError(force, throwable));
    }

    /**
     * Order matters: binding must exist before requestHelper attaches the ticket view and before
     * setupViews, and both must precede the requests whose callbacks touch views.
     */
    @Override
    protected void onCreate(@Nullable Bundle b) {
        super.onCreate(b);

        PageViewTracker.trackPageView("MyPageViewController");

        binding = DetailScreenBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        requestHelper = new MyPageRequestHelper(this, session.getAttendanceLogsUseCase(), this::showMatchResult, this::showGuestView);
        requestHelper.attachTodayTicketBinding(binding.todayTicket);
        setupViews();
        loadRakutenMember();
        loadAuthToken();
        loadAppBanner();
        intentLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onIntentResult);
        permissionLauncher = this.registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onPermissionResult);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NullSafeUtils.ifPresent(requestHelper, MyPageRequestHelper::detachBindings);
    }

    /**
     * The helper's requests run only between onStart and onStop. A pending external enrollment
     * triggers one forced reload on return, with the flag cleared first so later starts don't
     * repeat it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        NullSafeUtils.ifPresent(requestHelper, MyPageRequestHelper::startRequests);
        if (openExternalPending) {
            openExternalPending = false;
            requestAuthToken(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        NullSafeUtils.ifPresent(requestHelper, MyPageRequestHelper::stopRequests);
    }
}
