/*
 * Turns a flat list of KPI setting models into RecyclerView rows, one row per model.
 * getItemViewType reads each model's widgetType.typeId, onCreateViewHolder picks the holder class
 * for that id, and onBindViewHolder casts both holder and model back to concrete types before
 * calling the holder's bind method. Because of these casts, a model's widgetType must agree with
 * its class. Circle, line, single-value and text rows pass card taps to the shared
 * KPIDetailsLauncher only when the model reports itself clickable. The static getCompletionColor
 * and getTintCompletionColor split progress into the same three bands and supply the strong and
 * light colors used by the circle and line rows.
 */
package com.solroren.sw.SWE.main_board.kpi_settings;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.KPI.data.KPICircleList;
import com.solroren.sw.corelib.widget.KPI.data.KPIGroup;
import com.solroren.sw.corelib.widget.KPI.data.KPISettingAbs;
import com.solroren.sw.corelib.widget.KPI.data.KPISettingBarStatuses;
import com.solroren.sw.corelib.widget.KPI.data.KPISettingBarTrend;
import com.solroren.sw.corelib.widget.KPI.data.KPISettingBase;
import com.solroren.sw.corelib.widget.KPI.data.KPISettingBase.EKPISettingWidgetType;
import com.solroren.sw.corelib.widget.KPI.data.KPISettingProgress;
import com.solroren.sw.corelib.widget.KPI.data.KPISettingSingleValue;
import com.solroren.sw.corelib.widget.KPI.data.KPISettingText;

import java.util.List;

public class KPIWidgetsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept as the caller's list, not a copy. Every count, type lookup and bind reads it directly,
     * so it must not be null. Changes made to it elsewhere appear only after a notify call such as
     * the one in updateItems.
     */
    private List<KPISettingAbs> mKpiListModels;
    private final Context mContext;
    private final KPIDetailsLauncher mDetailsLauncher;

    /**
     * The context inflates every row and is also passed into each bind. There it resolves colors
     * and drawables and is handed to the launcher's start call.
     */
    public KPIWidgetsAdapter(Context context, List<KPISettingAbs> kpiListModel, KPIDetailsLauncher detailsLauncher) {
        this.mContext = context;
        this.mKpiListModels = kpiListModel;
        this.mDetailsLauncher = detailsLauncher;
    }

    /**
     * Replaces the whole list and rebinds every row with notifyDataSetChanged, so view types are
     * read again for all positions and rows may switch holder class.
     */
    public void updateItems(List<KPISettingAbs> newItems) {
        mKpiListModels = newItems;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each branch compares viewType with the typeId that getItemViewType returned for some
        // position. CircleText and CircleGeneric share one circle layout, and the holder decides
        // for each entry how to fill it.
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        if (viewType == KPISettingBase.EKPISettingWidgetType.Group.typeId)
            return new KPIGroupHolder(layoutInflater, parent);
        if (viewType == KPISettingBase.EKPISettingWidgetType.CircleText.typeId)
            return new KPICircleHolder(layoutInflater, parent, mDetailsLauncher);
        if (viewType == KPISettingBase.EKPISettingWidgetType.CircleGeneric.typeId)
            return new KPICircleHolder(layoutInflater, parent, mDetailsLauncher);
        if (viewType == KPISettingBase.EKPISettingWidgetType.Line.typeId)
            return new KPILineHolder(layoutInflater, parent, mDetailsLauncher);
        if (viewType == KPISettingBase.EKPISettingWidgetType.SingleValue.typeId)
            return new KPISingleValueHolder(layoutInflater, parent, mDetailsLauncher);
        if (viewType == KPISettingBase.EKPISettingWidgetType.Text.typeId)
            return new KPITextHolder(layoutInflater, parent, mDetailsLauncher);
        // The two bar holders also receive the context at construction, unlike the other holders
        // here.
        if (viewType == KPISettingBase.EKPISettingWidgetType.BarTrend.typeId) {
            return new KPIBarTrendHolder(layoutInflater, parent, mDetailsLauncher, mContext);
        }
        if (viewType == KPISettingBase.EKPISettingWidgetType.BarStatuses.typeId)
            return new KPIBarStatusesHolder(layoutInflater, parent, mDetailsLauncher, mContext);
        // Any id without a branch above gets a group holder. onBindViewHolder has no branch for
        // such an id either, so that row keeps its inflated layout unfilled.
        return new KPIGroupHolder(layoutInflater, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch uses the holder's own view type, which matches getItemViewType for the position
        // it was created for. Each cast assumes the model at that position is the class paired
        // with that widget type; otherwise a ClassCastException is thrown.
        int viewType = holder.getItemViewType();
        if (viewType == KPISettingBase.EKPISettingWidgetType.Group.typeId) {
            ((KPIGroupHolder) holder).bindKPIGroupHolder((KPIGroup) mKpiListModels.get(position));
        } else if (viewType == KPISettingBase.EKPISettingWidgetType.CircleText.typeId) {
            ((KPICircleHolder) holder).bindKPICircleHolder((KPICircleList) mKpiListModels.get(position), mContext);
        } else if (viewType == KPISettingBase.EKPISettingWidgetType.CircleGeneric.typeId) {
            ((KPICircleHolder) holder).bindKPICircleHolder((KPICircleList) mKpiListModels.get(position), mContext);
        } else if (viewType == KPISettingBase.EKPISettingWidgetType.Line.typeId) {
            ((KPILineHolder) holder).bindKPILineHolder((KPISettingProgress) mKpiListModels.get(position), mContext);
        } else if (viewType == KPISettingBase.EKPISettingWidgetType.SingleValue.typeId) {
            ((KPISingleValueHolder) holder).bindKPISingleValueHolder((KPISettingSingleValue) mKpiListModels.get(position), mContext);
        } else if (viewType == KPISettingBase.EKPISettingWidgetType.Text.typeId) {
            ((KPITextHolder) holder).bindKPITextHolder((KPISettingText) mKpiListModels.get(position), mContext);
        } else if (viewType == KPISettingBase.EKPISettingWidgetType.BarTrend.typeId) {
            ((KPIBarTrendHolder) holder).bindKPIBarTrendHolder((KPISettingBarTrend) mKpiListModels.get(position), mContext);
        } else if (viewType == KPISettingBase.EKPISettingWidgetType.BarStatuses.typeId) {
            ((KPIBarStatusesHolder) holder).bindKPIBarStatusesHolder((KPISettingBarStatuses) mKpiListModels.get(position), mContext);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The enum's numeric typeId doubles as the RecyclerView view type, so holders are recycled
        // only among rows of the same widget type.
        return mKpiListModels.get(position).widgetType.typeId;
    }

    @Override
    public int getItemCount() {
        // Reads the current list on every call, so the size is only correct while the list is not
        // changed without a notify.
        return mKpiListModels.size();
    }


    static class KPIGroupHolder extends RecyclerView.ViewHolder {
        /**
         * Field initializers run after the super call in the constructor, so itemView is already
         * the inflated layout when these lookups execute. The same holds for every holder below.
         */
        private final TextView mKPITypeName = itemView.findViewById(R.id.kpi_group_name);

        public KPIGroupHolder(LayoutInflater layoutInflater, ViewGroup parent) {
            super(layoutInflater.inflate(R.layout.kpi_layout_group, parent, false));
        }

        private void bindKPIGroupHolder(KPIGroup kpiGroupModel) {
            mKPITypeName.setText(kpiGroupModel.name);
            // A hidden group uses GONE, which collapses the header instead of leaving a blank gap
            // in the list.
            mKPITypeName.setVisibility(kpiGroupModel.isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Fills two card slots, each with a ring chart and text views, from the first two entries of a
     * KPICircleList.
     */
    static class KPICircleHolder extends RecyclerView.ViewHolder {

        /**
         * Stroke width of the animated progress ring. The track added in initCircleCharts uses
         * width 16, so the ring is drawn wider than its track.
         */
        public static final float LINE_WIDTH = 24f;
        /**
         * Milliseconds the ring takes to grow from 0 to its progress value.
         */
        private static final int sAnimationDuration = 500;

        /**
         * Fields ending in 1 belong to the first card and those ending in 2 to the second. Both
         * cards have the same set of views.
         */
        private final View mKPICard1 = itemView.findViewById(R.id.kpi_circle_card1);
        private final TextView mKPIName1 = itemView.findViewById(R.id.kpi_circle_name1);
        private final DecoView mKPIDeco1 = itemView.findViewById(R.id.kpi_circle_chart1);
        private final TextView mKPICompletion1 = itemView.findViewById(R.id.kpi_circle_completion1);
        private final TextView mKPIPlan1 = itemView.findViewById(R.id.kpi_circle_plan1);
        private final TextView mKPIBottomText1 = itemView.findViewById(R.id.kpi_circle_planFact1);
        private final View mKPIPointer1 = itemView.findViewById(R.id.kpi_circle_pointer1);
        private final View mKPICard2 = itemView.findViewById(R.id.kpi_circle_card2);
        private final TextView mKPIName2 = itemView.findViewById(R.id.kpi_circle_name2);
        private final DecoView mKPIDeco2 = itemView.findViewById(R.id.kpi_circle_chart2);
        private final TextView mKPICompletion2 = itemView.findViewById(R.id.kpi_circle_completion2);
        private final TextView mKPIPlan2 = itemView.findViewById(R.id.kpi_circle_plan2);
        private final TextView mKPIBottomText2 = itemView.findViewById(R.id.kpi_circle_planFact2);
        private final View mKPIPointer2 = itemView.findViewById(R.id.kpi_circle_pointer2);
        /**
         * Launcher shared from the adapter; it is called only from the card click lambdas.
         */
        private final KPIDetailsLauncher mDetailsLauncher;

        public KPICircleHolder(LayoutInflater layoutInflater, ViewGroup parent, KPIDetailsLauncher detailsLauncher) {
            super(layoutInflater.inflate(R.layout.kpi_layout_circle, parent, false));
            mDetailsLauncher = detailsLauncher;
        }

        /**
         * Clears every series a previous bind left on this recycled chart, then adds a full track
         * with range 0 to 100 and its initial value already at 100, drawn in the light tint color.
         * It must run before fillCircleData, so the track is added first and the progress ring is
         * added on top of it.
         */
        private void initCircleCharts(DecoView decoView, int color) {
            decoView.deleteAll();
            SeriesItem seriesItem = new SeriesItem.Builder(color)
                    .setRange(0, 100, 100)
                    .setInitialVisibility(true)
                    .setLineWidth(16)
                    .setInterpolator(new OvershootInterpolator())
                    .build();
            decoView.addSeries(seriesItem);
        }

        private void bindKPICircleHolder(KPICircleList kpiCircleList, Context context) {
            // With an empty list the method returns before touching any view. A recycled holder
            // then keeps the names, charts and listeners of whatever it showed before.
            int size = kpiCircleList.kPICicleModelList.size();
            if (size == 0)
                return;

            // Each entry is cast to KPISettingProgress, so a list element of another class throws
            // here.
            final KPISettingProgress firstKPISettingProgress = (KPISettingProgress) kpiCircleList.kPICicleModelList.get(0);
            mKPIName1.setText(firstKPISettingProgress.name);
            // INVISIBLE rather than GONE keeps the pointer's space, so the card layout does not
            // shift between clickable and non-clickable entries.
            mKPIPointer1.setVisibility(firstKPISettingProgress.isClickable() ? View.VISIBLE : View.INVISIBLE);
            int completionColor1 = getCompletionColor(firstKPISettingProgress.getProgress(), context);
            // There are three text modes. CircleText puts the fact-versus-plan text in the plan
            // view and hides both the completion and bottom text. CirclePercent shows the colored
            // progress text with fact-versus-plan at the bottom. Any other type shows the model's
            // center and bottom texts, with the center text colored by progress.
            if (firstKPISettingProgress.widgetType == EKPISettingWidgetType.CircleText) {
                mKPICompletion1.setVisibility(View.GONE);
                mKPIPlan1.setVisibility(View.VISIBLE);
                mKPIPlan1.setText(firstKPISettingProgress.getFactVsPlanText());
                mKPIBottomText1.setVisibility(View.INVISIBLE);
            } else if (firstKPISettingProgress.widgetType == EKPISettingWidgetType.CirclePercent) {
                mKPICompletion1.setVisibility(View.VISIBLE);
                mKPICompletion1.setText(firstKPISettingProgress.getProgressText());
                mKPICompletion1.setTextColor(completionColor1);
                mKPIPlan1.setVisibility(View.GONE);
                mKPIBottomText1.setVisibility(View.VISIBLE);
                mKPIBottomText1.setText(firstKPISettingProgress.getFactVsPlanText());
            } else {
                mKPICompletion1.setVisibility(View.VISIBLE);
                mKPICompletion1.setText(firstKPISettingProgress.getCenterText());
                mKPICompletion1.setTextColor(completionColor1);
                mKPIPlan1.setVisibility(View.GONE);
                mKPIBottomText1.setVisibility(View.VISIBLE);
                mKPIBottomText1.setText(firstKPISettingProgress.getBottomText());
            }

            // Track and ring take the light and strong colors from the same band. For example,
            // progress 60 gives the light orange track and the in-progress color for both the ring
            // and the completion text.
            int completionTintColor1 = getTintCompletionColor(firstKPISettingProgress.getProgress(), context);
            initCircleCharts(mKPIDeco1, completionTintColor1);
            fillCircleData(mKPIDeco1, firstKPISettingProgress.getProgress(), completionColor1);

            // Non-clickable entries clear the listener explicitly, because a recycled card could
            // still carry the lambda from an earlier clickable entry. The lambda captures this
            // entry and the context, not a position.
            if (firstKPISettingProgress.isClickable())
                mKPICard1.setOnClickListener(v -> mDetailsLauncher.start(firstKPISettingProgress, context));
            else
                mKPICard1.setOnClickListener(null);

            // A single entry hides the second card with INVISIBLE, so the card still occupies its
            // space. Entries after index 1 are never shown.
            if (size == 1) {
                mKPICard2.setVisibility(View.INVISIBLE);
            } else {
                // The second card is made visible again because a recycled holder may have hidden
                // it. The rest repeats the first card's steps for index 1.
                mKPICard2.setVisibility(View.VISIBLE);
                final KPISettingProgress secondKPISettingProgress = (KPISettingProgress) kpiCircleList.kPICicleModelList.get(1);
                int completionColor2 = getCompletionColor(secondKPISettingProgress.getProgress(), context);
                mKPIName2.setText(secondKPISettingProgress.name);
                mKPIPointer2.setVisibility(secondKPISettingProgress.isClickable() ? View.VISIBLE : View.INVISIBLE);
                if (secondKPISettingProgress.widgetType == EKPISettingWidgetType.CircleText) {
                    mKPICompletion2.setVisibility(View.GONE);
                    mKPIPlan2.setVisibility(View.VISIBLE);
                    mKPIPlan2.setText(secondKPISettingProgress.getFactVsPlanText());
                    mKPIBottomText2.setVisibility(View.INVISIBLE);
                } else if (secondKPISettingProgress.widgetType == EKPISettingWidgetType.CirclePercent) {
                    mKPICompletion2.setVisibility(View.VISIBLE);
                    mKPICompletion2.setText(secondKPISettingProgress.getProgressText());
                    mKPICompletion2.setTextColor(completionColor2);
                    mKPIPlan2.setVisibility(View.GONE);
                    mKPIBottomText2.setVisibility(View.VISIBLE);
                    mKPIBottomText2.setText(secondKPISettingProgress.getFactVsPlanText());
                } else {
                    mKPICompletion2.setVisibility(View.VISIBLE);
                    mKPICompletion2.setText(secondKPISettingProgress.getCenterText());
                    mKPICompletion2.setTextColor(completionColor2);
                    mKPIPlan2.setVisibility(View.GONE);
                    mKPIBottomText2.setVisibility(View.VISIBLE);
                    mKPIBottomText2.setText(secondKPISettingProgress.getBottomText());
                }

                int completionTintColor2 = getTintCompletionColor(secondKPISettingProgress.getProgress(), context);
                initCircleCharts(mKPIDeco2, completionTintColor2);
                fillCircleData(mKPIDeco2, secondKPISettingProgress.getProgress(), completionColor2);

                if (secondKPISettingProgress.isClickable())
                    mKPICard2.setOnClickListener(v -> mDetailsLauncher.start(secondKPISettingProgress, context));
                else
                    mKPICard2.setOnClickListener(null);
            }
        }

        /**
         * Resets the chart's animation state. For positive progress it then adds a hidden series
         * parked at 0 and queues a DecoEvent that moves it to the progress value over
         * sAnimationDuration.
         */
        private void fillCircleData(DecoView decoView, int progress, int completionColor) {
            final int mSeriesIndex1;
            decoView.executeReset();

            // For example, progress 80 animates the ring from 0 to 80 of the 0 to 100 range in 500
            // ms. Progress of 0 or below skips this block and adds no ring, so only the full track
            // shows.
            if (progress > 0) {
                SeriesItem seriesItem1 = new SeriesItem.Builder(completionColor)
                        .setRange(0, 100, 0)  // Place seriesItem in '0', so it will stay empty
                        .setLineWidth(LINE_WIDTH)
                        .setInitialVisibility(false)
                        .build();
                // addSeries returns the index that the event below uses to target this series.
                mSeriesIndex1 = decoView.addSeries(seriesItem1); // create empty series (will fill it later)

                // Add event to fill the series when adding series is complete
                DecoEvent sawSeriesAddEvent1 = new DecoEvent.Builder(progress)
                        .setIndex(mSeriesIndex1)
                        .setDuration(sAnimationDuration)
                        .build();
                decoView.addEvent(sawSeriesAddEvent1); // add event to decoview
            }
        }
    }

    /**
     * Shows one progress KPI as a horizontal bar with fact, plan, completion text and an optional
     * trend line.
     */
    static class KPILineHolder extends RecyclerView.ViewHolder {

        private final View mKPICard = itemView.findViewById(R.id.kpi_line_card);
        private final TextView mKPIName = itemView.findViewById(R.id.kpi_line_name);
        private final TextView mKPIFact = itemView.findViewById(R.id.kpi_line_fact);
        private final TextView mKPIPlan = itemView.findViewById(R.id.kpi_line_plan);
        private final TextView mKPITrend = itemView.findViewById(R.id.kpi_line_trend);
        private final ImageView mKPITrendImage = itemView.findViewById(R.id.kpi_line_trend_ico);
        private final TextView mKPICompletion = itemView.findViewById(R.id.kpi_line_completion);
        private final ProgressBar mKPIProgressBar = itemView.findViewById(R.id.kpi_line_progress_completion);
        private final View mKPIPointer = itemView.findViewById(R.id.kpi_line_pointer);
        private final KPIDetailsLauncher mDetailsLauncher;

        public KPILineHolder(LayoutInflater layoutInflater, ViewGroup parent, KPIDetailsLauncher detailsLauncher) {
            super(layoutInflater.inflate(R.layout.kpi_layout_line, parent, false));
            mDetailsLauncher = detailsLauncher;
        }

        /**
         * Fact and plan texts come straight from the model. Progress is read once and reused for
         * the bar, both colors and the animation.
         */
        private void bindKPILineHolder(KPISettingProgress progressModel, Context context) {
            mKPIName.setText(progressModel.name);
            int progress = progressModel.getProgress();
            mKPIFact.setText(progressModel.getFact());
            mKPIPlan.setText(progressModel.getPlan());
            // The trend text and arrow show only when the model has a trend. Otherwise both are
            // GONE, so the row closes up.
            if (progressModel.hasTrend()) {
                mKPITrend.setVisibility(View.VISIBLE);
                mKPITrendImage.setVisibility(View.VISIBLE);
                mKPITrend.setText(progressModel.getTrendText());
                // isGreen picks both the color and the arrow. A trend above 90 gets the finished
                // color and trending_up; anything else, including exactly 90, gets the not-visited
                // color and trending_down.
                int colorCompText = isGreen(progressModel) ?
                        context.getResources().getColor(R.color._color_visit_status_text_finished, context.getTheme())
                        :
                        context.getResources().getColor(R.color._color_visit_status_text_not_visited, context.getTheme());
                mKPITrend.setTextColor(colorCompText);
                mKPITrendImage.setImageDrawable(ResourcesCompat
                        .getDrawable(context.getResources(),
                                isGreen(progressModel) ? R.drawable.trending_up : R.drawable.trending_down,
                                null));
            } else {
                mKPITrend.setVisibility(View.GONE);
                mKPITrendImage.setVisibility(View.GONE);
            }
            mKPICompletion.setText(progressModel.getProgressText());

            // The final value is set first, then progressBarAnimation replays the bar from 0 to
            // the same value. The bar therefore ends at progress even though it visibly restarts
            // on each bind.
            mKPIProgressBar.setProgress(progress);
            int completionColor = getCompletionColor(progress, context);
            int completionTintColor = getTintCompletionColor(progress, context);
            setProgressBarColor(completionColor, completionTintColor);
            progressBarAnimation(mKPIProgressBar, progress);

            // Pointer and listener follow the same clickable rule as the circle cards. The
            // listener is cleared so a recycled row does not keep an old target.
            mKPIPointer.setVisibility(progressModel.isClickable() ? View.VISIBLE : View.INVISIBLE);
            if (progressModel.isClickable())
                mKPICard.setOnClickListener(v -> mDetailsLauncher.start(progressModel, context));
            else
                mKPICard.setOnClickListener(null);
        }

        /**
         * Expects the bar's progress drawable to be a LayerDrawable whose layer 0 is the
         * background and layer 1 the fill; any other drawable fails the cast. SRC_IN recolors each
         * layer while keeping its shape. The completion text takes the fill color so the two
         * match.
         */
        private void setProgressBarColor(int paramProgress, int paramBackground) {
            LayerDrawable progressDrawable = (LayerDrawable) mKPIProgressBar.getProgressDrawable();
            Drawable progress = progressDrawable.getDrawable(1);
            progress.setColorFilter(paramProgress, PorterDuff.Mode.SRC_IN);
            Drawable background = progressDrawable.getDrawable(0);
            background.setColorFilter(paramBackground, PorterDuff.Mode.SRC_IN);
            mKPICompletion.setTextColor(paramProgress);
        }

        /**
         * Animates the bar's progress property through setProgress from 0 up to the target over
         * 1000 ms at a constant rate. A target of 0 leaves nothing visible to animate.
         */
        private void progressBarAnimation(ProgressBar progressBar, int progress) {
            ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, progress);
            progressAnimator.setDuration(1000);
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.start();
        }

        private static boolean isGreen(KPISettingProgress kpiLineModel) {
            // The threshold is strict: a trend of 90 is not green, while 91 is.
            return kpiLineModel.getTrend() > 90;
        }
    }

    static class KPISingleValueHolder extends RecyclerView.ViewHolder {

        private final View mKPICard = itemView.findViewById(R.id.kpi_single_card);
        private final TextView mKPIName = itemView.findViewById(R.id.kpi_single_name);
        private final TextView mKPIValue = itemView.findViewById(R.id.kpi_single_value);
        private final ImageView mKPIImage = itemView.findViewById(R.id.kpi_single_icon);
        private final View mKPIPointer = itemView.findViewById(R.id.kpi_single_pointer);
        private final KPIDetailsLauncher mDetailsLauncher;

        public KPISingleValueHolder(LayoutInflater layoutInflater, ViewGroup parent, KPIDetailsLauncher detailsLauncher) {
            super(layoutInflater.inflate(R.layout.kpi_layout_single_value, parent, false));
            mDetailsLauncher = detailsLauncher;
        }

        private void bindKPISingleValueHolder(KPISettingSingleValue kpiSettingSingleValue, Context context) {
            mKPIName.setText(kpiSettingSingleValue.name);
            mKPIValue.setText(kpiSettingSingleValue.getValue());
            // A missing pictogram falls back to the placeholder icon. mutate gives this view its
            // own drawable state, so changes to it do not reach other users of the same resource.
            // Both branches set the image, so a recycled row never keeps a previous bitmap.
            if (kpiSettingSingleValue.pictogram == null) {
                Drawable placeHolder = ResourcesCompat
                        .getDrawable(context.getResources(),
                                R.drawable.icon_placeholder,
                                context.getTheme()).mutate();
                mKPIImage.setImageDrawable(placeHolder);
            } else {
                mKPIImage.setImageBitmap(kpiSettingSingleValue.pictogram);
            }
            // Uses the same pointer and listener rule as the other cards: visible pointer and a
            // launcher call only for clickable models, and a null listener otherwise.
            mKPIPointer.setVisibility(kpiSettingSingleValue.isClickable() ? View.VISIBLE : View.INVISIBLE);
            if (kpiSettingSingleValue.isClickable())
                mKPICard.setOnClickListener(v -> mDetailsLauncher.start(kpiSettingSingleValue, context));
            else
                mKPICard.setOnClickListener(null);
        }
    }

    static class KPITextHolder extends RecyclerView.ViewHolder {

        private final View mKPICard = itemView.findViewById(R.id.kpi_text_card);
        private final TextView mKPIName = itemView.findViewById(R.id.kpi_text_name);
        private final TextView mKPIDescription = itemView.findViewById(R.id.kpi_text_description);
        private final View mKPIPointer = itemView.findViewById(R.id.kpi_text_pointer);
        private final KPIDetailsLauncher mDetailsLauncher;

        public KPITextHolder(LayoutInflater layoutInflater, ViewGroup parent, KPIDetailsLauncher detailsLauncher) {
            super(layoutInflater.inflate(R.layout.kpi_layout_single_text, parent, false));
            mDetailsLauncher = detailsLauncher;
        }

        private void bindKPITextHolder(KPISettingText kpiSettingText, Context context) {
            mKPIName.setText(kpiSettingText.name);
            mKPIDescription.setText(kpiSettingText.getDescription());
            // Same clickable rule again. The description text is replaced on every bind, so no
            // stale text survives recycling.
            mKPIPointer.setVisibility(kpiSettingText.isClickable() ? View.VISIBLE : View.INVISIBLE);
            if (kpiSettingText.isClickable())
                mKPICard.setOnClickListener(v -> mDetailsLauncher.start(kpiSettingText, context));
            else
                mKPICard.setOnClickListener(null);
        }
    }

    /**
     * Maps progress to one of three text colors: below 50 is not visited, 50 through 75 is in
     * progress, and above 75 is finished. For example, 49 gives not visited, 75 gives in progress
     * and 76 gives finished.
     */
    public static int getCompletionColor(int progress, Context context) {
        if (progress < 50)
            return context.getResources().getColor(R.color._color_visit_status_text_not_visited, context.getTheme());
        else if (progress <= 75)
            return context.getResources().getColor(R.color._color_visit_status_text_in_progress, context.getTheme());
        else
            return context.getResources().getColor(R.color._color_visit_status_text_finished, context.getTheme());
    }

    /**
     * Uses the same bands as getCompletionColor but returns the light red, orange or green
     * variants used for ring tracks and bar backgrounds. The two thresholds must stay equal to
     * getCompletionColor's so a track always matches its fill.
     */
    public static int getTintCompletionColor(int progress, Context context) {
        if (progress < 50)
            return context.getResources().getColor(R.color._color_light_red, context.getTheme());
        else if (progress <= 75)
            return context.getResources().getColor(R.color._color_light_orange, context.getTheme());
        else
            return context.getResources().getColor(R.color._color_light_green, context.getTheme());
    }
    
}
