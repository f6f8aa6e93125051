/*
 * Runs SQL built by the caller, after checking that no placeholder is left in it, and maps each
 * row's Name and Address columns into a read-only list of BindingOutletModel.
 */
package com.solroren.dbProviders.mainDb.outlets_task.details;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class BindingOutletDao_Impl extends BindingOutletDao {

    @Override
    public List<BindingOutletModel> getOutletList(String sql) {
        // Rejects text that still holds a :name: placeholder: a colon, a letter, one or more word
        // characters and a colon, such as :olId:. The text ":a:" passes because the name needs at
        // least two characters.
        if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        final String _sql = sql;
        try (Cursor _cursor = MainDbProvider.query(_sql)) {
            final List<BindingOutletModel> _result = new ArrayList<BindingOutletModel>();
            String[] _cursorIndexOfColumnNames = _cursor.getColumnNames();
            // The caller's SQL must expose columns named Name and Address; because the lookup is
            // by name, their order in the select does not matter.
            final int _cursorIndexOfName = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "Name");
            final int _cursorIndexOfAddress = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "Address");

            while (_cursor.moveToNext()) {
                final BindingOutletModel _item;
                _item = new BindingOutletModel();
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.name = null;
                } else {
                    _item.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfAddress)) {
                    _item.address = null;
                } else {
                    _item.address = _cursor.getString(_cursorIndexOfAddress);
                }

                _result.add(_item);
            }
            return Collections.unmodifiableList(_result);
        }
    }
}
