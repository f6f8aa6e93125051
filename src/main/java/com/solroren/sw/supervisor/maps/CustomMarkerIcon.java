/*
 * Supplies marker icons for a clustered Google map. A cluster of one item gets a pin bitmap,
 * chosen by whether the item is visited, tinted by multiplying it with the item's colour. Larger
 * clusters get a count badge from one IconGenerator, whose background is a black oval with a
 * coloured oval inset over it. The coloured layer's paint is set just before each badge is
 * generated, and the result is stored in mIcons keyed by cluster size.
 */
package com.solroren.sw.supervisor.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.android.ui.SquareTextView;
import com.solroren.sw.SWE.R;

/**
 * Renders single items as pins tinted with the item's colour, and groups of two or more as
 * coloured circles showing the count. Cluster icons are cached per size.
 */
public class CustomMarkerIcon extends DefaultClusterRenderer<ClusterMarker> {
	private final IconGenerator mIconGenerator;
	/**
	 * Top layer of the badge background, shared by every cluster icon, so its paint colour must be
	 * set immediately before makeIcon to show in that icon.
	 */
	private final ShapeDrawable mColoredCircleBackground;
	/**
	 * Cache from cluster size to the generated badge descriptor.
	 */
	private SparseArray<BitmapDescriptor> mIcons = new SparseArray<>();
	private Context context;

	public CustomMarkerIcon(Context context, GoogleMap map, ClusterManager<ClusterMarker> clusterManager) {
		super(context, map, clusterManager);
		this.context = context;
		mIconGenerator = new IconGenerator(context);
		mColoredCircleBackground = new ShapeDrawable(new OvalShape());
		SquareTextView squareTextView;

		float density = context.getResources().getDisplayMetrics().density;
		// Sizes are given in dp and converted to pixels: density 2 gives 24 px padding around the
		// count and a 6 px ring.
		int padding = (int) (12 * density);

		squareTextView = new SquareTextView(context);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		squareTextView.setLayoutParams(layoutParams);
		// IconGenerator writes the makeIcon text into the view with this id, so the count lands in
		// this SquareTextView.
		squareTextView.setId(R.id.amu_text);
		squareTextView.setPadding(padding, padding, padding, padding);


		mIconGenerator.setContentView(squareTextView);
		mIconGenerator.setTextAppearance(R.style.amu_ClusterIcon_TextAppearance);

		ShapeDrawable outlineDrawable = new ShapeDrawable(new OvalShape());
		outlineDrawable.getPaint().setColor(context.getResources().getColor(android.R.color.black));
		LayerDrawable clusterBackgroundDrawable = new LayerDrawable(new Drawable[]{outlineDrawable, mColoredCircleBackground});
		int strokeWidth = (int) (density * 3f);
		// Only the coloured layer is inset, so a strip of the black oval as wide as the stroke
		// stays visible as a ring around it.
		clusterBackgroundDrawable.setLayerInset(1, strokeWidth, strokeWidth, strokeWidth, strokeWidth);
		mIconGenerator.setBackground(clusterBackgroundDrawable);

	}

	@Override
	protected boolean shouldRenderAsCluster(Cluster cluster) {
		// Render as a cluster only when it holds more than one item.
		return cluster.getSize() > 1;
	}

	@Override
	protected void onBeforeClusterItemRendered(ClusterMarker item, MarkerOptions markerOptions) {
		Bitmap bm;
		if (item.isVisited()) {
			// Decoded resource bitmaps are immutable; the ARGB_8888 copy is mutable so a Canvas
			// can draw into it.
			bm = BitmapFactory.decodeResource(context.getResources(), R.drawable._ic_pin_visited_magenta)
					.copy(Bitmap.Config.ARGB_8888, true);
		} else
			bm = BitmapFactory.decodeResource(context.getResources(), R.drawable._ic_pin_normal_white)
					.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bm);
		Paint paint = new Paint();
		paint.setColorFilter(new PorterDuffColorFilter(item.getColor(), PorterDuff.Mode.MULTIPLY));

		// Drawing the bitmap onto itself through the MULTIPLY filter tints it: white areas take
		// the item colour while darker areas stay dark.
		canvas.drawBitmap(bm, 0, 0, paint);
		BitmapDescriptor d = BitmapDescriptorFactory.fromBitmap(bm);
		bm.recycle();
		markerOptions.icon(d);
		// Anchors the marker at the horizontal centre, three quarters of the way down the bitmap,
		// so that point of the pin sits on the item's position.
		markerOptions.anchor(0.5f, 0.75f);
		super.onBeforeClusterItemRendered(item, markerOptions);
	}

	@Override
	protected void onBeforeClusterRendered(Cluster<ClusterMarker> cluster, MarkerOptions markerOptions) {
		// Icons are coloured by bucket and cached per cluster size.
		int bucket = getBucket(cluster);
		// Every cluster of a size reuses the icon built first for that size, including its count
		// text.
		BitmapDescriptor descriptor = mIcons.get(cluster.getSize());
		if (descriptor == null) {
			// The colour follows the bucket rather than the exact size.
			mColoredCircleBackground.getPaint().setColor(getCustomMarkerIconColor(bucket));
			descriptor = BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon(String.valueOf(cluster.getSize())));
			mIcons.put(cluster.getSize(), descriptor);
		}

		markerOptions.icon(descriptor);
	}

	private int getCustomMarkerIconColor(int bucket) {
		// Hue falls with the square of the distance below max: bucket 150 gives 220 × 150² / 300²
		// = 55, bucket 10 gives about 206, and any bucket of 300 or more gives 0.
		float max = 300;
		// Hue goes from 220 for small buckets down to 0 for buckets of max and above
		float h = (float) 220 * (max - Math.min(bucket, max)) * (max - Math.min(bucket, max)) / (max * max);
		float s = 1f;
		float v = 0.6f;
		return Color.HSVToColor(new float[]{h, s, v});
	}
}
