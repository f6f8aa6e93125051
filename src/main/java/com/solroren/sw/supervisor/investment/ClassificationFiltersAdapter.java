/*
 * Feeds a multi-level filter list with investment classifications read from the database as a
 * tree. The data provider builds one SQL query per level: the roots when the parent id is null,
 * otherwise the children of that id ordered by name, with each row carrying its child count. A
 * synthetic "all" zero node with a null id sits on top, so asking for its items returns the roots.
 */
package com.solroren.sw.supervisor.investment;

import android.content.Context;
import android.view.View;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.MLAdapter;
import com.solroren.sw.supervisor.investment.db.ClassificationValueModel;

import java.util.List;

public class ClassificationFiltersAdapter extends MLAdapter<ClassificationValueModel> {

    public ClassificationFiltersAdapter(Context context) {
        super(context, new DataProvider());
    }

    public ClassificationValueModel getZeroNode() {
        return mDataProvider.getZeroNode();
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // The row text is the item's id from getId.
        holder.mValue.setText(getItem(position).getId());
        super.bindView(view, position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are list positions, not classification ids.
        return position;
    }


    static class DataProvider implements IDataProvider<ClassificationValueModel> {

        /**
         * The LEFT JOIN keeps roots without children, whose count is then 0; grouping gives one
         * row per root.
         */
        private final static String SQL_CMD_INVEST_CLASSIFICATION_ROOTS = "SELECT t1.InvestmentClassificationId, t1.Name, t1.ParentId, count(t2.InvestmentClassificationId) ChildCount " +
                "FROM tblInvestmentClassification t1 LEFT JOIN tblInvestmentClassification t2 ON t1.InvestmentClassificationId = t2.ParentId " +
                "WHERE  t1.ParentId IS NULL GROUP BY t1.InvestmentClassificationId";

        /**
         * [ParentId] is a text placeholder that getSqlCmdChild replaces with the escaped id.
         */
        private final static String SQL_CMD_INVEST_CLASSIFICATION_CHILD_SQL = "SELECT t1.InvestmentClassificationId, t1.Name, t1.ParentId, (SELECT COUNT(*) FROM tblInvestmentClassification t2 WHERE t1.InvestmentClassificationId = t2.ParentId) ChildCount " +
                "FROM tblInvestmentClassification t1 WHERE t1.ParentId = '[ParentId]' ORDER BY t1.Name";

        @Override
        public List<ClassificationValueModel> getItems(ClassificationValueModel item) {
            // Each row is mapped to a model via its constructor; the zero node's null id leads to
            // the root query.
            return FiltersDao.get().getClassificationValueEntitys(getSqlCmdChild(item.getId())).asList(ClassificationValueModel::new);
        }

        @Override
        public ClassificationValueModel getZeroNode() {
            // Zero node: null id, the localized "all" label, null parent and a child count of 0.
            return new ClassificationValueModel(
                    null,
                    SalesWorksApplication.getContext().getString(R.string.c_svm_label_all),
                    null,
                    0
            );
        }

        private String getSqlCmdChild(String parentId) {

            // Single quotes are doubled before insertion, so id A'1 becomes 'A''1' inside the SQL
            // literal.
            return parentId == null
                    ? SQL_CMD_INVEST_CLASSIFICATION_ROOTS
                    : SQL_CMD_INVEST_CLASSIFICATION_CHILD_SQL.replace("[ParentId]", parentId.replace("'", "''"));
        }

        @Override
        public List<ClassificationValueModel> getParents(ClassificationValueModel item) {
            return null;
        }
    }
}
