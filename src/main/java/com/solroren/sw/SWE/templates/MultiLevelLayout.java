/*
 * Chooses a row layout resource for each list position. A converter maps the position to a level,
 * and that level serves both as the layout type id and as the index into the layout array. Without
 * a custom converter the levels cycle through the array: with three layouts, position 4 gets level
 * 1.
 */
package com.solroren.sw.SWE.templates;

import gueei.binding.viewAttributes.templates.Layout;

public class MultiLevelLayout extends Layout {
	public interface PositionToLevelConverter {
		int getLevel(int position);
	}
	
	protected final int[] mLayouts;
	protected PositionToLevelConverter mPos2LevelConverter;

	public MultiLevelLayout(int[] layouts, PositionToLevelConverter p2lConverter) {
		// Uses the first layout as the base default, or -1 when the array is empty.
		super(layouts.length == 0 ? -1 : layouts[0]);
		mLayouts = layouts;
		mPos2LevelConverter = p2lConverter;
	}

	public MultiLevelLayout(final int[] layouts) {
		this(layouts, new PositionToLevelConverter() {

			@Override
			public int getLevel(int position) {
				// The ternary keeps the modulo from dividing by zero when the array is empty.
				return position % (layouts.length > 0 ? layouts.length : 1);
			}
		});
	}

	public MultiLevelLayout(int layout) {
		this(new int[] { layout });
	}

	@Override
	public int getLayoutTypeId(int position) {
		return mPos2LevelConverter.getLevel(position);
	}

	@Override
	public int getLayoutId(int position) {
		return mLayouts[mPos2LevelConverter.getLevel(position)];
	}

	@Override
	public int getTemplateCount() {
		return mLayouts.length;
	}
	
	public void setPositionToLevelConverter(PositionToLevelConverter p2lConverter) {
		// A null converter is ignored, so the current mapping stays in place.
		if (p2lConverter != null) {
			mPos2LevelConverter = p2lConverter;
		}
	}
}
