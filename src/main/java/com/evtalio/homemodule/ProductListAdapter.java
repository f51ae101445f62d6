/*
 * Binds product records (AccountInfo) into list rows for one of two screens, chosen once by the
 * type given to the constructor. getView reuses a recycled row through the holder stored in its
 * tag, copies getter values into that holder's views, and picks colors and backgrounds by whether
 * getFrozen() is "1". setTitleText and setSpannedText split the earnings text around "+" and give
 * each part its own size, and spToPx converts those sizes to pixels. A tap on a row hands the list
 * type and getRealName() to the caller's ItemClickListener.
 */
package com.evtalio.homemodule;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtalio.CGUtils.FormatUtils;
import com.evtalio.bean.AccountInfo;

import java.util.ArrayList;

public class ProductListAdapter extends BaseAdapter {

    private Context context;
    /**
     * May be null, in which case getCount reports 0. A null element skips binding, so its row
     * keeps whatever it was inflated with or last showed.
     */
    private ArrayList<AccountInfo> products;
    /**
     * Compared with CGForm.LIST_TYPE_HOME and CGForm.LIST_TYPE_INVEST. Because it never changes
     * after construction, a recycled view's tag always holds the holder class that the same branch
     * created.
     */
    private int type;//0:首页  1：产品页面
    /**
     * Must be non-null before any row is tapped, because the click handlers call it directly.
     */
    private ItemClickListener listener;

    public interface ItemClickListener {
        /**
         * listType is the CGForm constant of the list that was tapped, and productId is the
         * record's getRealName() value.
         */
        void onItemClick(int listType,String productId);
    }

    public ProductListAdapter(Context context, ArrayList<AccountInfo> products, int type, ItemClickListener listener) {
        this.context = context;
        this.products = products;
        this.type = type;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return products == null ? 0 : products.size();
    }

    @Override
    public Object getItem(int i) {
        return products.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it changes whenever the list is reordered.
        return i;
    }

    @Override
    public View getView(final int i, View v, ViewGroup viewGroup) {
        if (type == CGForm.LIST_TYPE_HOME) {//首页页面
            IndexViewHolder holder;
            if (v == null) {
                // With a null parent, the layout_* attributes on the XML root are not applied to
                // the inflated row.
                v = LayoutInflater.from(context).inflate(R.layout.index_invest_item, null);
                holder = new IndexViewHolder(v);
                v.setTag(holder);
            } else {
                holder = (IndexViewHolder) v.getTag();
            }
            final AccountInfo account = products.get(i);
            if (account != null) {
                String productName = account.getExt1();
                // Earnings come from getGender() and are sized by setTitleText.
                setTitleText(holder.earnings, account.getGender());
                holder.period.setText(account.getProductName());
                if (TextUtils.isEmpty(productName)) {//内容为空，隐藏内容
                    holder.productName.setVisibility(View.GONE);
                } else {
                    holder.productName.setVisibility(View.VISIBLE);
                    holder.productName.setText(productName);
                }
                String total = account.getIdCard();
                holder.deadline.setText(total + "个月期限");
                String surplus = account.getEmail();
                if (!TextUtils.isEmpty(surplus)) {
                    // Non-empty values must be numeric, because parseInt throws
                    // NumberFormatException otherwise. The number goes to FormatUtils.formatCents
                    // before the text is built.
                    int amount = Integer.parseInt(surplus);
                    String amountString = FormatUtils.formatCents(amount);
                    holder.quota.setText("起投" + amountString + "元");
                } else {
                    // A recycled row must not keep the previous product's minimum.
                    holder.quota.setText("");
                }
                // Only the exact string "1" selects this branch. Null or any other value shows the
                // full-product styling.
                if ("1".equals(account.getFrozen())) {//可投标
                    holder.investButton.setBackgroundResource(R.drawable.rectangle_solid_red);
                    holder.productName.setBackgroundResource(R.drawable.rectangle_hollow_red);
                    holder.investButton.setText("立即投资");
                    int[] textColors = new int[]{context.getResources().getColor(R.color.text_lable),
                            context.getResources().getColor(R.color.text_black),
                            context.getResources().getColor(R.color.text_lable),
                            context.getResources().getColor(R.color.index9b),
                            context.getResources().getColor(R.color.index9b)};
                    // Colors are matched by index to getTextViews(): productName and earnings get
                    // text_lable, period gets text_black, and deadline and quota get index9b.
                    // investButton is not in that array, so its text color is never set here.
                    setTextColors(holder.getTextViews(), textColors, -1, 1);
                } else {
                    holder.investButton.setBackgroundResource(R.drawable.rectangle_solid_gray);
                    holder.productName.setBackgroundResource(R.drawable.rectangle_hollow_gray);
                    holder.investButton.setText("已满标");
                    // Mode 0 with one color paints all five views index99.
                    setTextColors(holder.getTextViews(), null, context.getResources().getColor(R.color.index99), 0);
                }
                // The row stays enabled and clickable in both states, so a full product still
                // reports its id to the listener.
                holder.itemLayout.setEnabled(true);
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(CGForm.LIST_TYPE_HOME,account.getRealName());
                    }
                });
            }
        }
        // This is a separate if, not an else. When type matches neither constant, v is returned as
        // passed in, which may be null.
        if (type == CGForm.LIST_TYPE_INVEST) {//产品页面
            InvestViewHolder holder;
            if (v == null) {
                v = LayoutInflater.from(context).inflate(R.layout.invest_item, null);
                holder = new InvestViewHolder(v);
                v.setTag(holder);
            } else {
                holder = (InvestViewHolder) v.getTag();
            }
            final AccountInfo account = products.get(i);
            if (account != null) {
                holder.title.setText(account.getProductName());
                String total = account.getIdCard();
                holder.deadlineDays.setText(total + "个月");//期限
                String earnings = account.getGender();
                setSpannedText(holder.percent, earnings);
                String surplus = account.getWorkUnit();
                String canUse = account.getScore();
                // Both getWorkUnit() and getScore() must parse as longs. For example, "50000"
                // minus "12000" gives 38000, and the string "38000" is then passed to
                // formatYuanText.
                long min = Long.parseLong(surplus) - Long.parseLong(canUse);
                String ss = "" + min;
                String ss1000 = FormatUtils.formatYuanText(ss);
                holder.remaining.setText(ss1000);
                String productName = account.getExt1();
                if (TextUtils.isEmpty(productName)) {//内容为空，隐藏内容
                    holder.purchaseNum.setVisibility(View.GONE);
                } else {
                    holder.purchaseNum.setVisibility(View.VISIBLE);
                    holder.purchaseNum.setText(productName);
                }
                // Open products hide statusIcon. The else branch shows it for products that are
                // not open.
                if ("1".equals(account.getFrozen())) {//可投标
                    holder.statusIcon.setVisibility(View.GONE);
                    holder.purchaseNum.setBackgroundResource(R.drawable.rectangle_hollow_red);
                    int[] textColors = new int[]{context.getResources().getColor(R.color.text_black),
                            context.getResources().getColor(R.color.text_black),
                            context.getResources().getColor(R.color.text_black),
                            context.getResources().getColor(R.color.text_adapter_end),
                            context.getResources().getColor(R.color.text_adapter_end),
                            context.getResources().getColor(R.color.text_adapter_end),
                            context.getResources().getColor(R.color.text_lable),
                            context.getResources().getColor(R.color.text_lable)
                    };
                    // Colors pair by index with getTextViews(): title, deadlineDays and remaining
                    // get text_black; cchbText, deadlineDaysRight and remainingRight get
                    // text_adapter_end; percent and purchaseNum get text_lable.
                    setTextColors(holder.getTextViews(), textColors, -1, 1);
                } else {//不可投标
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.purchaseNum.setBackgroundResource(R.drawable.rectangle_hollow_gray);
                    // Every text view in the row gets text_light_gray.
                    setTextColors(holder.getTextViews(), null, context.getResources().getColor(R.color.text_light_gray), 0);
                }
                holder.itemLayout.setEnabled(true);
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(CGForm.LIST_TYPE_INVEST,account.getRealName());
                    }
                });
            }

        }
        return v;
    }

    /**
     * Caches the home layout's views so recycled rows skip findViewById.
     */
    class IndexViewHolder {
        TextView investButton, productName, period, earnings, deadline, quota;
        RelativeLayout itemLayout;

        public IndexViewHolder(View v) {
            productName = (TextView) v.findViewById(R.id.tv_product);
            period = (TextView) v.findViewById(R.id.tv_period);
            earnings = (TextView) v.findViewById(R.id.tv_earnings);
            deadline = (TextView) v.findViewById(R.id.tv_deadline);
            quota = (TextView) v.findViewById(R.id.tv_quota);
            investButton = (TextView) v.findViewById(R.id.tv_touzi);
            itemLayout = (RelativeLayout) v.findViewById(R.id.rl_indexitem);
        }

        public TextView[] getTextViews() {
            // The order here fixes which entry of a mode-1 color array each view receives.
            return new TextView[]{productName, period, earnings, deadline, quota};
        }
    }

    class InvestViewHolder {
        /**
         * statusIcon is looked up below, but icon is never assigned in the constructor.
         */
        ImageView icon, statusIcon;
        TextView title, percent, deadlineDays, remaining, cchbText,
                purchaseNum, remainingRight, deadlineDaysRight;
        RelativeLayout itemLayout;

        public InvestViewHolder(View v) {
            title = (TextView) v.findViewById(R.id.invest_tv_item_title);
            percent = (TextView) v.findViewById(R.id.invest_tv_item_percent);
            deadlineDays = (TextView) v.findViewById(R.id.invest_tv_item_deadlinedays);
            cchbText = (TextView) v.findViewById(R.id.invest_tv_item_cchb);
            remaining = (TextView) v.findViewById(R.id.invest_tv_item_remaining);
            itemLayout = (RelativeLayout) v.findViewById(R.id.invest_rl_item);
            statusIcon = (ImageView) v.findViewById(R.id.invest_iv_item_status);
            purchaseNum = (TextView) v.findViewById(R.id.invest_tv_item_purchasenum);
            remainingRight = (TextView) v.findViewById(R.id.invest_tv_item_remaining_right);
            deadlineDaysRight = (TextView) v.findViewById(R.id.invest_tv_item_deadlinedays_right);
        }

        public TextView[] getTextViews() {
            // The same ordering rule applies: the eight-entry color array in getView follows this
            // sequence.
            return new TextView[]{title, deadlineDays, remaining,
                    cchbText, deadlineDaysRight, remainingRight, percent, purchaseNum};
        }
    }

    // 设置TextView的颜色(mode:1表示颜色数组，其他为单个颜色)
    private void setTextColors(TextView[] tvs, int[] colors, int color, int mode) {
        // In mode 1 each view takes colors[i]. In any other mode every view takes color, unless
        // color is -1, which leaves all colors unchanged.
        if (tvs != null && tvs.length > 0) {
            for (int i = 0; i < tvs.length; i++) {
                TextView tv = tvs[i];
                if (mode == 1) {
                    if (colors != null && colors.length >= i) {
                        tv.setTextColor(colors[i]);
                    }
                } else {
                    if (color != -1) {
                        tv.setTextColor(color);
                    }
                }
            }
        }
    }

    // 产品页面收益文字：按“+”分段设置字号
    private void setSpannedText(TextView tv, String text) {
        // On null or empty text the TextView is not touched, so a recycled row keeps the earnings
        // it showed before.
        if (!TextUtils.isEmpty(text)) {
            SpannableString text2;
            if (text.contains("+")) {
                // For example, "8%+2%" splits into "8%" and "2%". "8%+" yields only one part,
                // because split drops trailing empty strings, so it is shown unstyled.
                String[] sp = text.split("\\+");
                if (sp.length >= 2) {
                    String sp1 = sp[0];
                    String sp2 = sp[1];
                    text2 = new SpannableString(text);
                    if (!TextUtils.isEmpty(sp1)) {
                        // "8" and "%" get 30sp, and a further 16sp span is laid over the trailing
                        // "%".
                        text2.setSpan(new AbsoluteSizeSpan(spToPx(context, 30)), 0, sp1.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (sp1.endsWith("%")) {
                            text2.setSpan(new AbsoluteSizeSpan(spToPx(context, 16)),
                                    sp1.length() - 1, sp1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    if (!TextUtils.isEmpty(sp2)) {
                        // Offsets for the second part are counted back from the end of text, which
                        // assumes a single "+". For "8%+2%" (length 5), this gives the "+" at
                        // 16sp, "2" at 20sp and the final "%" at 16sp.
                        text2.setSpan(new AbsoluteSizeSpan(spToPx(context, 16)), text.length()
                                - sp2.length() - 1, text.length() - sp2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        text2.setSpan(new AbsoluteSizeSpan(spToPx(context, 20)), text.length()
                                - sp2.length(), text.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        text2.setSpan(new AbsoluteSizeSpan(spToPx(context, 16)), text.length()
                                - 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    tv.setText(text2);
                } else {
                    tv.setText(text);
                }
            } else if (text.endsWith("%")) {
                text2 = new SpannableString(text);
                text2.setSpan(new AbsoluteSizeSpan(spToPx(context, 30)), 0, text.length() - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text2.setSpan(new AbsoluteSizeSpan(spToPx(context, 16)), text.length() - 1,
                        text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(text2);
            } else {
                tv.setText(text);
            }
        }
    }

    // 首页收益文字：按“+”分段设置字号
    private void setTitleText(TextView tv, String text) {
        if (!TextUtils.isEmpty(text)) {
            SpannableString text2;
            if (text.contains("+")) {
                // The home screen applies the same split as setSpannedText, but with larger sizes.
                String[] sp = text.split("\\+");
                if (sp.length >= 2) {
                    String sp1 = sp[0];
                    String sp2 = sp[1];
                    text2 = new SpannableString(text);
                    if (!TextUtils.isEmpty(sp1)) {
                        // Tracing "8%+2%": "8" gets 48sp, "%" gets 18sp, and the "+" just after
                        // sp1 gets 30sp.
                        text2.setSpan(new AbsoluteSizeSpan(spToPx(context, 48)), 0, sp1.length() - 1,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        text2.setSpan(new AbsoluteSizeSpan(spToPx(context, 18)),
                                sp1.length() - 1, sp1.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        text2.setSpan(new AbsoluteSizeSpan(spToPx(context, 30)), sp1.length(),
                                sp1.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (!TextUtils.isEmpty(sp2)) {
                        // Continuing the trace, "2" gets 36sp and the last character, "%", gets
                        // 18sp.
                        text2.setSpan(new AbsoluteSizeSpan(spToPx(context, 36)), text.length()
                                        - sp2.length(), text.length() - 1,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        text2.setSpan(new AbsoluteSizeSpan(spToPx(context, 18)), text.length()
                                - 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    tv.setText(text2);
                } else {
                    tv.setText(text);
                }
            } else if (text.endsWith("%")) {
                text2 = new SpannableString(text);
                // For example, "10%" shows "10" at 48sp and "%" at 18sp.
                text2.setSpan(new AbsoluteSizeSpan(spToPx(context, 48)), 0, text.length() - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text2.setSpan(new AbsoluteSizeSpan(spToPx(context, 18)), text.length() - 1,
                        text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(text2);
            } else {
                tv.setText(text);
            }
        }
    }


    /**
     * sp转px
     */
    private int spToPx(Context context, float sp) {
        // The float from applyDimension is truncated by the cast, so a result of 82.5 pixels
        // becomes 82.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                sp, context.getResources().getDisplayMetrics());
    }
}
