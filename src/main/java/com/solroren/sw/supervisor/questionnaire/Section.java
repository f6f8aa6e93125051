/*
 * Models a questionnaire section loaded from a cursor. On load it registers itself in the
 * questionnaire's section map and, when its grouping type is nonzero, creates a table data source.
 * Its items and its access rule are loaded lazily on first use, through Lazy wrappers keyed by the
 * section id. For table sections, the row key at mDataSourcePosition in the data source is pushed
 * to every item. reInitItemsRowId, rewriteResponses, requeryDataSet and refreshDataSet move data
 * between the items and the data source. Validity combines the items' own checks, and
 * accessibility comes from the access rule.
 */
package com.solroren.sw.supervisor.questionnaire;

import android.database.Cursor;

import com.solroren.sw.supervisor.questionnaire.db.DbQItemValue;
import com.solroren.sw.supervisor.questionnaire.db.DbQuestInfoProvider;

import java.util.List;

public class Section implements IqDbLoadable<Section> {
	 /**
	  * Prototype for readers; it has no questionnaire.
	  */
	 private static Section sFakeInstance = null;

	 /**
	  * Column positions; the grouping type is read from index 3 and the level from index 4.
	  */
	 private static final int IDX_SECTION_ID = 0;
	 private static final int IDX_PARENTSECTION_ID = 1;
	 private static final int IDX_NAME = 2;
	 private static final int IDX_GROUPINGTYPE = 3;
	 private static final int IDX_LEVEL = 4;
	
	 /**
	  * Row key last pushed to the items; resetRowId sets it back to null.
	  */
	 protected String mEditModeRowId;
	
	 protected String mSectionId;
	 protected String mParentSectionId;

	 protected String mName;
	 protected int mLevel;
	 /**
	  * Holds the grouping type; any nonzero value makes the section a table.
	  */
	 protected int mIsTableSection;

	 /**
	  * Position in the data source used to pick the row in reInitItemsRowId().
	  */
	 protected int mDataSourcePosition = 0;
	 protected QTDataSource mDataSource = null;
	
	 /**
	  * Access rule taken from the rules keyed by this section id; it stays null if none has the
	  * access type.
	  */
	 protected Lazy<Rule> mAccesRule = new Lazy<Rule>() {
	     @Override
	     protected void init() {
	    	 QDbReader<Rule> ruleReader = new QDbReader<Rule>();
	    	 ruleRecognizer(ruleReader.load(Section.this.mSectionId, Rule.getInstance(), mQuestionnaire));
	     }

	     @Override
	     public void destroy() {
	    	 if (mObj != null) {
	    		 mObj.destroy();	    			 
	    	 }
	    	 super.destroy();
	     }

	     // If several access rules exist, the last one is kept; rules of other types are loaded
	     // but neither kept nor destroyed here.
	     protected void ruleRecognizer(List<Rule> ruleList) {
	    	 for (Rule rule:ruleList) {
	             switch (rule.getType()) {
	                 case Rule.RULE_TYPE_ACCESS:
	                	 mObj = rule;
	                     break;
	                 default:
	                     break;
	             }
	         }
	     }
	 };

	 protected final Questionnaire mQuestionnaire;
	
	/**
	 * Shared prototype, created on the first call.
	 */
	protected static Section getInstance() {
		if (sFakeInstance == null) {
			sFakeInstance = new Section();
		}
		return sFakeInstance;
	}

	 protected Section(Questionnaire questionnaire) {
		 this.mQuestionnaire = questionnaire;
	 }
	
	 protected Section() {
		 this(null);
	 }

	 /**
	  * Items are loaded on the first getObj using this section's id, so load must have set
	  * mSectionId before then.
	  */
	 private Lazy<List<SectionItem>> mItemList = new Lazy<List<SectionItem>>() {
	     @Override
	     protected void init() {
	    	 QDbReader<SectionItem> sectionItemReader = new QDbReader<SectionItem>();
	    	 mObj = sectionItemReader.load(Section.this.mSectionId, SectionItem.getInstance(),mQuestionnaire);
	     }
	 };

	public List<SectionItem> getList() {
		return mItemList.getObj();
	}
	
	/**
	 * Unregisters the section from the map and drops the access rule; the loaded items are kept.
	 */
	public void destroy() {
		mQuestionnaire.getSectionsMap().remove(mSectionId);
		mAccesRule.destroy();
	}

	@Override
	public Section create(Questionnaire questionnaire) {
		return new Section(questionnaire);
	}

	@Override
	public Section load(Cursor cursor) {
		mSectionId = cursor.getString(IDX_SECTION_ID);
		mParentSectionId = cursor.getString(IDX_PARENTSECTION_ID);
		mName = cursor.getString(IDX_NAME);
        mLevel = cursor.getInt(IDX_LEVEL);
		mIsTableSection = cursor.getInt(IDX_GROUPINGTYPE);
		// Registered here so that later lookups by id find this section.
		mQuestionnaire.getSectionsMap().put(mSectionId, this);
		if (isTable()) {
			initDataSource();
		}
		return this;
	}

	@Override
	public Cursor getCursor(String key) {
		return DbQuestInfoProvider.getSections(key);
	}

	public final String getSectionId() {
		return mSectionId;
	}

	public String getName() {
		return mName;
	}

	/**
	 * Loads the items if needed and returns the key that was set before. Non-table sections change
	 * nothing and just return the current key.
	 */
	public String reInitItemsRowId(String rowKey) {
		String oldEditModeRowId = mEditModeRowId;
		if (isTable()) {
			List<SectionItem> items = mItemList.getObj();
			for (SectionItem item : items) {
				item.setRowkey(rowKey);
			}
			mEditModeRowId = rowKey;
		}
		return oldEditModeRowId;
	}

	public void reInitItemsRowId() {
		if (mDataSource != null) {
			// Column 0 of the row is the row key; updateAppearence runs even when there is no row
			// at that position.
			QTDataSource.QTRow row = mDataSource.getItem(mDataSourcePosition);
			if (row != null) {
				reInitItemsRowId(row.get(0));
			}
			updateAppearence();
		}
	}
	
	public void setDataSourcePosition(int position) {
		this.mDataSourcePosition = position;
	}

	public int getDataSourcePosition() {
		return mDataSourcePosition;
	}

	public QTDataSource getDataSource() {
		return mDataSource;
	}

	public void refreshDataSet() {
		if (mDataSource != null) {
			mDataSource.requery();
		}
	}

	/**
	 * Replaces the cursor with the stored response values for this response id and item list,
	 * whereas refreshDataSet only requeries the current cursor.
	 */
	public void requeryDataSet() {
		if (mDataSource != null) {
			mDataSource.setCursor(
					DbQItemValue.getTableItemResponseValues(getResponseId(), getSectionItemList()), getList());
		}
	}
	
	public void resetRowId() {
        mEditModeRowId = null;
    }

	public void doneRowEdit() {
		resetRowId();
		refreshDataSet();
	}

	/**
	 * Clears the values of inaccessible items, writes every item's response, reselects the current
	 * row and then requeries the data source, in that order.
	 */
	public void resetInaccessible() {
		for (int i = 0; i < mItemList.getObj().size(); i++) {
			if (!mItemList.getObj().get(i).isAccessible()) {
				mItemList.getObj().get(i).setNullValue();
			}
		}
		rewriteResponses();
		reInitItemsRowId();
		refreshDataSet();
	}
	
	protected void initDataSource() {
		mDataSource = new QTDataSource();
	}

	protected final int getLevel() {
		return mLevel;
	}

	protected List<SectionItem> getSectionItemList() {
		return mItemList.getObj();
	}

	protected String getResponseId() {
		return mQuestionnaire.getResponseId();
	}

	/**
	 * With no access rule the section is accessible; otherwise Rule.isOk decides, and it passes on
	 * NullPointerException.
	 */
	protected boolean isAccessible() {
		boolean result = true;
		Rule accessRule = mAccesRule.getObj();
		if (accessRule != null) {
			result = accessRule.isOk();
		}
		return result;
	}

	/**
	 * Inaccessible items are skipped and the loop stops at the first accessible invalid item; an
	 * empty section is valid.
	 */
	public boolean isValid() {
		boolean result = true;
		for (SectionItem item :  mItemList.getObj()) {
			if (item.isAccessible() && !item.isValid()) {
				result = false;
				break;
			}
		}
		return result;
	}
	
	protected void updateAppearence() {
		for (SectionItem item :  mItemList.getObj()) {
			item.updateAppearence();
		}
	}

	public void rewriteResponses() {
		for (SectionItem item :  mItemList.getObj()) {
			item.writeResponse();
		}
	}

	protected final boolean isTable() {
		return mIsTableSection != 0;
	}

	protected final void setGroupingType(int groupingType) {
		this.mIsTableSection = groupingType;
	}

	/**
	 * getObj runs init once, and the flag is set before init, so an init that throws is not
	 * retried and a nested getObj during init returns null. destroy resets the flag so that the
	 * next getObj loads again.
	 */
	protected abstract class Lazy<T> {
        protected T mObj = null;
        protected boolean mInitialized = false;

        public Lazy() {}

        protected abstract void init();

        public void destroy() {
            mObj = null;
            mInitialized = false;
        }

        public final T getObj() {
            if (!mInitialized) {
                mInitialized = true;
                init();
            }

            return mObj;
        }
    }
}
