/*
 * Executes caller-built SQL on the main database and copies each row into an AttendeeModel,
 * reading every column as a nullable string. Both public methods first reject a query that still
 * contains a colon-wrapped placeholder. They then open a cursor through MainDbProvider, resolve
 * column positions by name and close the cursor when done. getAttendeeModels walks every row into
 * a read-only list, while getAttendeeModel reads only the first row and returns null when there is
 * none.
 */
package com.solroren.dbProviders.mainDb.supervisor.attendees;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no fields; each call opens and closes its own cursor.
 */
final class AttendeeDao_Impl extends AttendeeDao {


    /**
     * Returns every row of the query in cursor order; an empty result gives an empty list rather
     * than null, and a rejected query throws before anything is read.
     */
    @Override
    public List<AttendeeModel> getAttendeeModels(String query) {
        // Verify replacement conditions
        {
            // matches() needs the whole string to fit, so the leading and trailing .* let a
            // placeholder sit anywhere. "WHERE Id = :dmId:" throws, while ":x:" does not, since a
            // letter plus at least one more word character must sit between the colons.
            Pattern replaceValuePattern = Pattern.compile(".*:[A-Za-z]\\w+:.*");
            Matcher replaceValueMatcher = replaceValuePattern.matcher(query);
            if (replaceValueMatcher.matches()) {
                throw new IllegalArgumentException("There is an unmet replacement condition");
            }
        }
        // try-with-resources closes the cursor on every exit, including when a getter throws
        // partway through a row.
        try (Cursor _cursor = MainDbProvider.query(query)) {
            final List<AttendeeModel> _result = new ArrayList<AttendeeModel>();
            // Column names are fetched once and resolved to indices before the loop, so the
            // per-row work is only reads by position.
            final String[] _columnNames = _cursor.getColumnNames();
            // Query column names differ from field names in several places: DecisionMakerId fills
            // mId, Name fills mFullName, WorkPhone fills mPhone, HomeAddress fills mAddress and
            // ProfessionalNeed fills mProfessionalNeeds, so a query supplies these exact names.
            final int _cursorCOLUMN_IDIndex = MainDbProvider.getColumnIndex(_columnNames, "DecisionMakerId");
            final int _cursorMFullNameIndex = MainDbProvider.getColumnIndex(_columnNames, "Name");
            final int _cursorMShortNameIndex = MainDbProvider.getColumnIndex(_columnNames, "ShortName");
            final int _cursorMPhoneIndex = MainDbProvider.getColumnIndex(_columnNames, "WorkPhone");
            final int _cursorMMobilePhoneIndex = MainDbProvider.getColumnIndex(_columnNames, "MobilePhone");
            final int _cursorMEmailIndex = MainDbProvider.getColumnIndex(_columnNames, "Email");
            final int _cursorMAddressIndex = MainDbProvider.getColumnIndex(_columnNames, "HomeAddress");
            // Birthday, WorkingTimeBegin and WorkingTimeEnd are read as text like every other
            // column; no parsing happens here.
            final int _cursorMBirthdayIndex = MainDbProvider.getColumnIndex(_columnNames, "Birthday");
            final int _cursorMClassificationIndex = MainDbProvider.getColumnIndex(_columnNames, "Classification");
            final int _cursorMWorkingDaysIndex = MainDbProvider.getColumnIndex(_columnNames, "WorkingDays");
            final int _cursorMStereotypeIndex = MainDbProvider.getColumnIndex(_columnNames, "Stereotype");
            final int _cursorMSpecialityIndex = MainDbProvider.getColumnIndex(_columnNames, "Speciality");
            final int _cursorMRoleIndex = MainDbProvider.getColumnIndex(_columnNames, "Role");
            final int _cursorMCategoryIndex = MainDbProvider.getColumnIndex(_columnNames, "Category");
            final int _cursorMSegmentIndex = MainDbProvider.getColumnIndex(_columnNames, "Segment");
            final int _cursorMProfessionalNeedsIndex = MainDbProvider.getColumnIndex(_columnNames, "ProfessionalNeed");
            final int _cursorMWorkingTimeBeginIndex = MainDbProvider.getColumnIndex(_columnNames, "WorkingTimeBegin");
            final int _cursorMWorkingTimeEndIndex = MainDbProvider.getColumnIndex(_columnNames, "WorkingTimeEnd");
            final int _cursorMCommentsIndex = MainDbProvider.getColumnIndex(_columnNames, "Comments");

            // Each iteration builds a fresh model, so no row's values carry over into the next.
            while (_cursor.moveToNext()) {
                final AttendeeModel _item = new AttendeeModel();
                // The isNull check sends SQL NULL to Java null for each of the nineteen fields;
                // any other value, numeric ones included, is taken in its text form by getString.
                _item.mId = _cursor.isNull(_cursorCOLUMN_IDIndex) ? null : _cursor.getString(_cursorCOLUMN_IDIndex);
                _item.mFullName = _cursor.isNull(_cursorMFullNameIndex) ? null : _cursor.getString(_cursorMFullNameIndex);
                _item.mShortName = _cursor.isNull(_cursorMShortNameIndex) ? null : _cursor.getString(_cursorMShortNameIndex);
                _item.mPhone = _cursor.isNull(_cursorMPhoneIndex) ? null : _cursor.getString(_cursorMPhoneIndex);
                _item.mMobilePhone = _cursor.isNull(_cursorMMobilePhoneIndex) ? null : _cursor.getString(_cursorMMobilePhoneIndex);
                _item.mEmail = _cursor.isNull(_cursorMEmailIndex) ? null : _cursor.getString(_cursorMEmailIndex);
                _item.mAddress = _cursor.isNull(_cursorMAddressIndex) ? null : _cursor.getString(_cursorMAddressIndex);
                _item.mBirthday = _cursor.isNull(_cursorMBirthdayIndex) ? null : _cursor.getString(_cursorMBirthdayIndex);
                _item.mClassification = _cursor.isNull(_cursorMClassificationIndex) ? null : _cursor.getString(_cursorMClassificationIndex);
                _item.mWorkingDays = _cursor.isNull(_cursorMWorkingDaysIndex) ? null : _cursor.getString(_cursorMWorkingDaysIndex);
                _item.mStereotype = _cursor.isNull(_cursorMStereotypeIndex) ? null : _cursor.getString(_cursorMStereotypeIndex);
                _item.mSpeciality = _cursor.isNull(_cursorMSpecialityIndex) ? null : _cursor.getString(_cursorMSpecialityIndex);
                _item.mRole = _cursor.isNull(_cursorMRoleIndex) ? null : _cursor.getString(_cursorMRoleIndex);
                _item.mCategory = _cursor.isNull(_cursorMCategoryIndex) ? null : _cursor.getString(_cursorMCategoryIndex);
                _item.mSegment = _cursor.isNull(_cursorMSegmentIndex) ? null : _cursor.getString(_cursorMSegmentIndex);
                _item.mProfessionalNeeds = _cursor.isNull(_cursorMProfessionalNeedsIndex) ? null : _cursor.getString(_cursorMProfessionalNeedsIndex);
                _item.mWorkingTimeBegin = _cursor.isNull(_cursorMWorkingTimeBeginIndex) ? null : _cursor.getString(_cursorMWorkingTimeBeginIndex);
                _item.mWorkingTimeEnd = _cursor.isNull(_cursorMWorkingTimeEndIndex) ? null : _cursor.getString(_cursorMWorkingTimeEndIndex);
                _item.mComments = _cursor.isNull(_cursorMCommentsIndex) ? null : _cursor.getString(_cursorMCommentsIndex);
                _result.add(_item);
            }
            // The list is wrapped read-only, so add, remove or set on it throw
            // UnsupportedOperationException.
            return Collections.unmodifiableList(_result);
        }
    }

    /**
     * Reads at most one attendee: the first row the query returns, or null when it returns none.
     */
    @Override
    public AttendeeModel getAttendeeModel(String query) {
        // Verify replacement conditions
        {
            // Same placeholder check as getAttendeeModels; it runs before the database is touched,
            // so a rejected query opens no cursor.
            Pattern replaceValuePattern = Pattern.compile(".*:[A-Za-z]\\w+:.*");
            Matcher replaceValueMatcher = replaceValuePattern.matcher(query);
            if (replaceValueMatcher.matches()) {
                throw new IllegalArgumentException("There is an unmet replacement condition");
            }
        }
        try (Cursor _cursor = MainDbProvider.query(query)) {
            // moveToFirst returns false on an empty result, and the method returns null before
            // resolving any columns, so callers need a null check.
            if (!_cursor.moveToFirst()) {
                return null;
            }

            // Indices are resolved only after a row is known to exist; the name-to-field mapping
            // matches getAttendeeModels and has to be kept in step with it when columns change.
            final String[] _columnNames = _cursor.getColumnNames();
            final int _cursorCOLUMN_IDIndex = MainDbProvider.getColumnIndex(_columnNames, "DecisionMakerId");
            final int _cursorMFullNameIndex = MainDbProvider.getColumnIndex(_columnNames, "Name");
            final int _cursorMShortNameIndex = MainDbProvider.getColumnIndex(_columnNames, "ShortName");
            final int _cursorMPhoneIndex = MainDbProvider.getColumnIndex(_columnNames, "WorkPhone");
            final int _cursorMMobilePhoneIndex = MainDbProvider.getColumnIndex(_columnNames, "MobilePhone");
            final int _cursorMEmailIndex = MainDbProvider.getColumnIndex(_columnNames, "Email");
            final int _cursorMAddressIndex = MainDbProvider.getColumnIndex(_columnNames, "HomeAddress");
            final int _cursorMBirthdayIndex = MainDbProvider.getColumnIndex(_columnNames, "Birthday");
            final int _cursorMClassificationIndex = MainDbProvider.getColumnIndex(_columnNames, "Classification");
            final int _cursorMWorkingDaysIndex = MainDbProvider.getColumnIndex(_columnNames, "WorkingDays");
            final int _cursorMStereotypeIndex = MainDbProvider.getColumnIndex(_columnNames, "Stereotype");
            final int _cursorMSpecialityIndex = MainDbProvider.getColumnIndex(_columnNames, "Speciality");
            final int _cursorMRoleIndex = MainDbProvider.getColumnIndex(_columnNames, "Role");
            final int _cursorMCategoryIndex = MainDbProvider.getColumnIndex(_columnNames, "Category");
            final int _cursorMSegmentIndex = MainDbProvider.getColumnIndex(_columnNames, "Segment");
            final int _cursorMProfessionalNeedsIndex = MainDbProvider.getColumnIndex(_columnNames, "ProfessionalNeed");
            final int _cursorMWorkingTimeBeginIndex = MainDbProvider.getColumnIndex(_columnNames, "WorkingTimeBegin");
            final int _cursorMWorkingTimeEndIndex = MainDbProvider.getColumnIndex(_columnNames, "WorkingTimeEnd");
            final int _cursorMCommentsIndex = MainDbProvider.getColumnIndex(_columnNames, "Comments");

            // Only the cursor's first row is copied; any further rows the query produces are left
            // unread and dropped when the cursor closes.
            final AttendeeModel _item = new AttendeeModel();
            _item.mId = _cursor.isNull(_cursorCOLUMN_IDIndex) ? null : _cursor.getString(_cursorCOLUMN_IDIndex);
            _item.mFullName = _cursor.isNull(_cursorMFullNameIndex) ? null : _cursor.getString(_cursorMFullNameIndex);
            _item.mShortName = _cursor.isNull(_cursorMShortNameIndex) ? null : _cursor.getString(_cursorMShortNameIndex);
            _item.mPhone = _cursor.isNull(_cursorMPhoneIndex) ? null : _cursor.getString(_cursorMPhoneIndex);
            _item.mMobilePhone = _cursor.isNull(_cursorMMobilePhoneIndex) ? null : _cursor.getString(_cursorMMobilePhoneIndex);
            _item.mEmail = _cursor.isNull(_cursorMEmailIndex) ? null : _cursor.getString(_cursorMEmailIndex);
            _item.mAddress = _cursor.isNull(_cursorMAddressIndex) ? null : _cursor.getString(_cursorMAddressIndex);
            _item.mBirthday = _cursor.isNull(_cursorMBirthdayIndex) ? null : _cursor.getString(_cursorMBirthdayIndex);
            _item.mClassification = _cursor.isNull(_cursorMClassificationIndex) ? null : _cursor.getString(_cursorMClassificationIndex);
            _item.mWorkingDays = _cursor.isNull(_cursorMWorkingDaysIndex) ? null : _cursor.getString(_cursorMWorkingDaysIndex);
            _item.mStereotype = _cursor.isNull(_cursorMStereotypeIndex) ? null : _cursor.getString(_cursorMStereotypeIndex);
            _item.mSpeciality = _cursor.isNull(_cursorMSpecialityIndex) ? null : _cursor.getString(_cursorMSpecialityIndex);
            _item.mRole = _cursor.isNull(_cursorMRoleIndex) ? null :_cursor.getString(_cursorMRoleIndex);
            _item.mCategory = _cursor.isNull(_cursorMCategoryIndex) ? null : _cursor.getString(_cursorMCategoryIndex);
            _item.mSegment = _cursor.isNull(_cursorMSegmentIndex) ? null : _cursor.getString(_cursorMSegmentIndex);
            _item.mProfessionalNeeds = _cursor.isNull(_cursorMProfessionalNeedsIndex) ? null : _cursor.getString(_cursorMProfessionalNeedsIndex);
            _item.mWorkingTimeBegin = _cursor.isNull(_cursorMWorkingTimeBeginIndex) ? null : _cursor.getString(_cursorMWorkingTimeBeginIndex);
            _item.mWorkingTimeEnd = _cursor.isNull(_cursorMWorkingTimeEndIndex) ? null : _cursor.getString(_cursorMWorkingTimeEndIndex);
            _item.mComments = _cursor.isNull(_cursorMCommentsIndex) ? null : _cursor.getString(_cursorMCommentsIndex);

            // Closing the cursor does not affect the model, since its fields already hold copied
            // strings.
            return _item;
        }
    }

}
