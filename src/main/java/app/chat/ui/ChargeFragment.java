/*
 * Shows purchasable goods between a usage header and a footer of links and a subscribe button, and
 * buys the chosen row. onCreateView builds the header, footer and adapter, then fills them from
 * the app's cached user info and config, asking for a refresh when either is missing or
 * unsuccessful. Newer values arrive as EventBus events in onConfigChanged and onUserInfoChanged.
 * The chosen row is kept in selectedIndex, which the adapter reads for highlighting and the
 * subscribe handler reads to pick the goods id.
 */
package app.chat.ui;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.binding.FragmentChargeBinding;
import app.pay.DefaultPurchaser;
import app.pay.Purchaser;
import app.util.AppUtils;

import com.dalrifen.hellochat.MainApp;
import com.dalrifen.hellochat.R;
import com.dalrifen.hellochat.bean.ApiConfig;
import com.dalrifen.hellochat.bean.ApiUserInfo;
import com.dalrifen.hellochat.bean.GoodsItem;
import com.dalrifen.hellochat.ui.WebviewActivity;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChargeFragment extends Fragment {
    public app.binding.FragmentChargeBinding binding;
    /**
     * Index into apiConfig.goodsList, not a list position; it starts on the second goods item, and
     * onItemClick shifts list positions down by one to set it.
     */
    public int selectedIndex = 1;
    /**
     * Taken from the app cache in onCreateView and replaced only by successful configs in
     * onConfigChanged; while it is null the adapter has no rows and the link and subscribe
     * handlers return early.
     */
    public ApiConfig apiConfig;
    public final ChargeAdapter chargeAdapter = new ChargeAdapter();

    public TextView goodsDescView, usageText;

    public Purchaser purchaser;

    public ChargeFragment() {
        purchaser = new DefaultPurchaser();
    }

    /**
     * Inflates the footer, wires its privacy, terms and subscribe buttons, and keeps the
     * description view so config updates can fill it.
     */
    public final void addFooter() {
        var ctx = getActivity();
        var footer = LayoutInflater.from(ctx).inflate(R.layout.charge_footer, null);
        binding.list.addFooterView(footer);
        footer.findViewById(R.id.privacy).setOnClickListener(this::onPrivacyClick);
        footer.findViewById(R.id.terms).setOnClickListener(this::onTermsClick);
        footer.findViewById(R.id.btn_subscribe).setOnClickListener(this::onSubscribeClick);

        goodsDescView = footer.findViewById(R.id.goods_desc);
    }

    /**
     * Adds a plain padded text view as the only header, so it takes list position 0 and every
     * goods row sits one position later.
     */
    public final void addHeader() {
        usageText = new TextView(getActivity());
        var pad = AppUtils.dp2px(getActivity(), 16f);
        usageText.setPadding(0, pad, 0, pad);
        usageText.setTextSize(13);
        binding.list.addHeaderView(usageText);
    }

    /**
     * Builds one colored line: the title in gray, the used count in orange, the quota in dark
     * text, then the remaining days with only the number in orange.
     */
    public final void showUsage(String usage, String quota, String remain) {
        var titleString = getString(R.string.usage_title);
        var titleEnd = titleString.length();
        // The extra 1 covers the space before usage, so the orange span runs from the title's end
        // through the usage digits; with a 5-character title and usage "120", gray covers 0 to 5
        // and orange 5 to 9.
        var usageEnd = titleEnd + usage.length() + 1;
        var ssb = new SpannableStringBuilder(
                titleString + " " + usage + " / " + quota + ", ");
        ssb.setSpan(new ForegroundColorSpan(0xFF999999), 0, titleEnd, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(0xFFF5A623), titleEnd, usageEnd, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(0xFF111111), usageEnd, ssb.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

        var remainText = getString(R.string.remain);
        var dayText = getString(R.string.days);
        var ssb2 = new SpannableString(remainText + " " + remain + " " + dayText);
        var offset = remainText.length();
        // The offsets skip the label and its following space so only the remain value is colored;
        // with a 6-character label and remain "30", the span covers 7 to 9.
        ssb2.setSpan(new ForegroundColorSpan(0xFFF5A623), offset + 1, offset + remain.length() + 1,
                SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.append(ssb2);


        usageText.setText(ssb);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Asks for fresh user info each time the fragment resumes; the usage line changes only
        // when an ApiUserInfo event reaches onUserInfoChanged.
        MainApp.getInstance().refreshUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfigChanged(ApiConfig config) {
        if (!config.isSuccess())
            return;

        apiConfig = config;
        chargeAdapter.notifyDataSetChanged();

        goodsDescView.setText(MainApp.getInstance().isChineseLocale() ? apiConfig.goodsDesc.ch : apiConfig.goodsDesc.en);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(ApiUserInfo userInfo) {
        // A failed lookup shows dashes for all three values instead of keeping the old figures.
        if (userInfo.isSuccess())
            showUsage(String.valueOf(userInfo.tokenUsed), String.valueOf(userInfo.tokenQuota),
                    String.valueOf(userInfo.remainVipDays));
        else
            showUsage("-", "-", "-");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        binding = app.binding.FragmentChargeBinding.inflate(inflater, container, false);
        var view = binding.getRoot();

        addHeader();
        addFooter();
        binding.list.setAdapter(chargeAdapter);
        binding.list.setOnItemClickListener(this::onItemClick);

        // The cached user info is used first; when it is absent or failed, dashes stay until the
        // refresh posts a result.
        var userInfo = MainApp.getInstance().getUserInfo();
        if (null == userInfo || !userInfo.isSuccess()) {
            showUsage("-", "-", "-");
            MainApp.getInstance().refreshUserInfo();
        } else
            showUsage(String.valueOf(userInfo.tokenUsed), String.valueOf(userInfo.tokenQuota),
                    String.valueOf(userInfo.remainVipDays));

        // A missing or failed cached config triggers a refresh and leaves the goods description
        // empty until onConfigChanged fills it.
        apiConfig = MainApp.getInstance().getConfig();
        if (null == apiConfig || !apiConfig.isSuccess())
            MainApp.getInstance().refreshConfig();
        else
            goodsDescView
                    .setText(MainApp.getInstance().isChineseLocale() ? apiConfig.goodsDesc.ch : apiConfig.goodsDesc.en);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
        EventBus.getDefault().unregister(this);
    }

    private void onPrivacyClick(View v) {
        if (null == apiConfig)
            return;

        WebviewActivity.start(getActivity(), getString(R.string.privacy),
                MainApp.getInstance().isChineseLocale() ? apiConfig.privateUrl.ch : apiConfig.privateUrl.en);
    }

    private void onTermsClick(View v) {
        if (null == apiConfig)
            return;

        WebviewActivity.start(getActivity(), getString(R.string.term),
                MainApp.getInstance().isChineseLocale() ? apiConfig.terms.ch : apiConfig.terms.en);
    }

    /**
     * Buys the goods item at selectedIndex with the user's token; nothing happens without an
     * activity or a config.
     */
    private void onSubscribeClick(View v) {
        var activity = getActivity();
        if (null == activity || null == apiConfig)
            return;

        purchaser.purchase(activity, MainApp.getInstance().getToken(),
                apiConfig.goodsList.get(selectedIndex).goods_id);
    }

    private void onItemClick(AdapterView parent, View view, int position, long id) {
        // ignore the header and footer rows
        if (position < 1 || position > chargeAdapter.getCount())
            return;

        // With three goods, positions 1 to 3 become indexes 0 to 2, while 0 (header) and 4
        // (footer) were filtered out above; redrawing moves the highlight.
        selectedIndex = position - 1;
        chargeAdapter.notifyDataSetChanged();
    }

    /**
     * Draws apiConfig.goodsList and reads the fragment's apiConfig and selectedIndex directly, so
     * notifyDataSetChanged after changing either redraws the rows.
     */
    public class ChargeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Zero rows until a config with a goods list arrives, so the list has no goods rows to
            // draw before then.
            return null == apiConfig || null == apiConfig.goodsList ? 0
                    : apiConfig.goodsList.size();
        }

        @Override
        public Object getItem(int position) {
            return apiConfig.goodsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChargeItemHolder holder;

            // Row views are recycled; the holder stored in the tag saves repeated view lookups.
            if (null == convertView) {
                convertView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.charge_item, null);
                holder = new ChargeItemHolder();

                holder.title = convertView.findViewById(R.id.item_title);
                holder.hint = convertView.findViewById(R.id.item_hint);
                holder.desc = convertView.findViewById(R.id.item_desc);

                convertView.setTag(holder);
            } else
                holder = (ChargeItemHolder) convertView.getTag();

            // Both branches set visibility and background, since a recycled row may carry the
            // other state.
            if (selectedIndex == position) {
                holder.hint.setVisibility(View.VISIBLE);
                ((View) holder.title.getParent()).setBackgroundResource(R.drawable.charge_item_select);
            } else {
                holder.hint.setVisibility(View.INVISIBLE);
                ((View) holder.title.getParent()).setBackgroundResource(R.drawable.charge_item_normal);
            }

            var item = (GoodsItem) getItem(position);
            holder.title.setText(item.title);
            holder.desc.setText(item.desc);

            return convertView;
        }
    }

    public class ChargeItemHolder {
        public ImageView hint;
        public TextView title;
        public TextView desc;
    }
}
