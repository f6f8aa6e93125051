/*
 * A property row whose value is a comment entered in a modal dialog, together with one of three
 * mutually exclusive destinations. Tapping the row builds the dialog, binds it to this widget's
 * public observables and commands, and loads the current value text into StrComment. While the
 * dialog is open, a text observer enables or disables the destination choices and picks one
 * whenever the text is non-empty, and templates can be inserted at the selection. Accept trims the
 * text to mMaxCommentLength, writes it back as the value text, records the destination, fires the
 * onEnterComment command and drops the dialog. Cancel restores the text and destination from the
 * saved values instead.
 */
package com.solroren.sw.SWE.widgets.property_widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.BaseDialog;
import com.solroren.sw.SWE.other_model.BaseRowModel;

import gueei.binding.Binder;
import gueei.binding.BindingType;
import gueei.binding.Command;
import gueei.binding.IObservable;
import gueei.binding.Observable;
import gueei.binding.Observer;
import gueei.binding.ViewAttribute;
import gueei.binding.collections.CursorCollection;
import gueei.binding.observables.BooleanObservable;
import gueei.binding.observables.IntegerObservable;
import gueei.binding.observables.StringObservable;

import java.util.Collection;

@SuppressWarnings("NullableProblems")
@Deprecated
public class CommentPropertyWidget extends BasePropertyWidget {

    // destination
    public static final int UNDEFINED_DESTINATION = -1;
    /**
     * getCheckedDestination returns the literals -1, 0, 1 and 2, which must keep matching these
     * constants.
     */
    public static final int MOBILE_DESTINATION = 0;
    public static final int DESKTOP_DESTINATION = 1;
    public static final int CENTRAL_DESTINATION = 2;

    // XML attributes
    private static final String XML_ON_ENTERED_COMMENT = "onEnterComment";
    /**
     * Binding attribute names matched by createViewAttribute.
     */
    private static final String XML_SHOW_CHECKBOX = "showCheckBox";
    private static final String XML_SHOW_IMAGE_BUTTON = "showImageButton";
    private static final String XML_CHECKED_DESTINATION = "destination";
    private static final String XML_ON_BUTTON_CLICK = "onButtonClick";
    private static final String XML_TEMPLATES_SRC = "templatesSrc";
    private static final String XML_SHOW_TEMPLATES = "showTemplates";

    /**
     * Null until the templatesSrc binding supplies a CursorCollection.
     */
    public CursorCollection<BaseRowModel> CommentTemplateSpinnerSRC;

    // Observable
    private BaseDialog mDialog;
    /**
     * Holds the dialog's working text, which stays separate from the widget's value text until
     * confirm copies it back.
     */
    public final StringObservable StrComment = new StringObservable("");
    public final BooleanObservable CheckedMobileDestination = new BooleanObservable(false);
    public final BooleanObservable CheckedDesktopDestination = new BooleanObservable(false);
    public final BooleanObservable CheckedCentralDestination = new BooleanObservable(false);
    public final BooleanObservable ShowTemplatesControls = new BooleanObservable(true);
    public final BooleanObservable EnabledMobileDestination = new BooleanObservable(false);
    public final BooleanObservable EnabledDesktopDestination = new BooleanObservable(false);
    public final BooleanObservable EnabledCentralDestination = new BooleanObservable(false);
    public final BooleanObservable ShowDestinationRadioGroup = new BooleanObservable(false);
    /**
     * Selection range in the comment text. copyTemplate reads it to place a template and then
     * collapses both ends to the new cursor position.
     */
    public final IntegerObservable CommentSelectionStart = new IntegerObservable(0);
    public final IntegerObservable CommentSelectionEnd = new IntegerObservable(0);
    /**
     * Has no initial value here. The text observer sets it to light gray when the text is empty
     * and white otherwise.
     */
    public final IntegerObservable BackgroundColorRadioGroup = new IntegerObservable();
    /**
     * Must hold a row with a non-null FieldValue when OnClickCopy runs, because copyTemplate
     * dereferences both.
     */
    public final Observable<BaseRowModel> SelectedCommentTemplate = new Observable<>(BaseRowModel.class);

    // Commands
    @SuppressWarnings("FieldCanBeLocal")
    public final Command OnCheckedChangeMobile = new Command() {
        @Override
        public void Invoke(View view, Object... args) {
            onCheckedChangeMobile();
        }
    };
    @SuppressWarnings("FieldCanBeLocal")
    public final Command OnCheckedChangeDesktop = new Command() {
        @Override
        public void Invoke(View view, Object... args) {
            onCheckedChangeDesktop();
        }
    };

    @SuppressWarnings("FieldCanBeLocal")
    public final Command OnCheckedChangeCentral = new Command() {
        @Override
        public void Invoke(View view, Object... args) {
            onCheckedChangeCentral();
        }
    };
    public final Command OnClickCopy = new Command() {
        @Override
        public void Invoke(View view, Object... args) {
            copyTemplate();
        }
    };
    /**
     * Does nothing. The chosen template is read from SelectedCommentTemplate when the copy command
     * runs.
     */
    public final Command OnItemSelectedTemplate = new Command() {
        @Override
        public void Invoke(View view, Object... args) { }
    };
    /**
     * Null until the onButtonClick binding supplies a Command.
     */
    public Command OnButtonClick;
    /**
     * Invoked by confirm after the new value text has been written. When it is null, no callback
     * fires.
     */
    private Command mOnEnterComment;
    public final Command OnClickAccept = new Command() {
        @Override
        public void Invoke(View view, Object... args) {
            confirm();
        }
    };
    public final Command OnClickCancel = new Command() {
        @Override
        public void Invoke(View view, Object... args) {
            cancel();
        }
    };

    private final Observer mOnTextChanged = new Observer() {
        @Override
        public void onPropertyChanged(IObservable<?> iObservable, Collection<Object> collection) {
            // Example: empty text disables all three choices, unchecks them, grays the group and
            // sets the destination to -1. Text "a" keeps whichever choice is checked, or checks
            // Mobile when none is.
            boolean enabled = (StrComment.get().length() > 0);
            EnabledMobileDestination.set(enabled);
            EnabledDesktopDestination.set(enabled);
            EnabledCentralDestination.set(enabled);
            if (!enabled) {
                BackgroundColorRadioGroup.set(Color.LTGRAY);
                CheckedCentralDestination.set(false);
                CheckedDesktopDestination.set(false);
                CheckedMobileDestination.set(false);
                mCommentDestination = UNDEFINED_DESTINATION;
            } else {
                BackgroundColorRadioGroup.set(Color.WHITE);
                mCommentDestination = getCheckedDestination();

                switch (mCommentDestination) {
                    case DESKTOP_DESTINATION:
                        CheckedDesktopDestination.set(true);
                        CheckedCentralDestination.set(false);
                        CheckedMobileDestination.set(false);
                        break;
                    case CENTRAL_DESTINATION:
                        CheckedCentralDestination.set(true);
                        CheckedMobileDestination.set(false);
                        CheckedDesktopDestination.set(false);
                        break;
                    // Covers both Mobile and the -1 "nothing checked" case, so non-empty text
                    // always ends with one choice checked.
                    default:
                        CheckedMobileDestination.set(true);
                        CheckedDesktopDestination.set(false);
                        CheckedCentralDestination.set(false);
                        break;
                }
            }
        }
    };

    /**
     * The getters of these display-only attributes return null, so they act only as inputs.
     */
    private final ViewAttribute<CommentPropertyWidget, Boolean> ShowCheckBoxsAttribute = new ViewAttribute<CommentPropertyWidget, Boolean>(Boolean.class, this, XML_SHOW_CHECKBOX) {
        @Override
        protected void doSetAttributeValue(Object newValue) {
            if (newValue instanceof Boolean) {
                mShowCheckbox = (Boolean) newValue;
                // The dialog's destination group is driven by ShowDestinationRadioGroup.
                // mShowCheckbox just records the value.
                ShowDestinationRadioGroup.set(mShowCheckbox);
            }
        }

        @Override
        public Boolean get() {
            return null;
        }
    };

    private final ViewAttribute<CommentPropertyWidget, Boolean> ShowTemplatesAttribute = new ViewAttribute<CommentPropertyWidget, Boolean>(Boolean.class, this, XML_SHOW_TEMPLATES) {
        @Override
        protected void doSetAttributeValue(Object newValue) {
            if (newValue instanceof Boolean) {
                ShowTemplatesControls.set((Boolean) newValue);
            }
        }

        @Override
        public Boolean get() {
            return null;
        }
    };

    private final ViewAttribute<CommentPropertyWidget, Boolean> ShowCheckImageButtonAttribute = new ViewAttribute<CommentPropertyWidget, Boolean>(Boolean.class, this, XML_SHOW_IMAGE_BUTTON) {
        @Override
        protected void doSetAttributeValue(Object newValue) {
            if (newValue instanceof Boolean) {
                mShowImageButton = (Boolean) newValue;
                // GONE removes the image from layout entirely rather than leaving blank space.
                if (mShowImageButton) {
                    mImageView.setVisibility(View.VISIBLE);
                } else {
                    mImageView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public Boolean get() {
            return null;
        }
    };

    /**
     * A two-way attribute. Setting it also saves the value as the Cancel backup and checks the
     * matching choice. Any other number, such as -1, unchecks all three.
     */
    private final ViewAttribute<CommentPropertyWidget, Integer> CheckedDestinationAttribute = new ViewAttribute<CommentPropertyWidget, Integer>(Integer.class, this, XML_CHECKED_DESTINATION) {
        @Override
        protected void doSetAttributeValue(Object newValue) {
            if (newValue instanceof Integer) {
                mCommentDestination = (Integer)newValue;
                setCommentDestination(mCommentDestination);
                switch (mCommentDestination) {
                    case MOBILE_DESTINATION:
                        CheckedMobileDestination.set(true);
                        CheckedDesktopDestination.set(false);
                        CheckedCentralDestination.set(false);
                        break;
                    case DESKTOP_DESTINATION:
                        CheckedDesktopDestination.set(true);
                        CheckedMobileDestination.set(false);
                        CheckedCentralDestination.set(false);
                        break;
                    case CENTRAL_DESTINATION:
                        CheckedCentralDestination.set(true);
                        CheckedDesktopDestination.set(false);
                        CheckedMobileDestination.set(false);
                        break;
                    default:
                        CheckedMobileDestination.set(false);
                        CheckedDesktopDestination.set(false);
                        CheckedCentralDestination.set(false);
                        break;
                }
            }
        }

        @Override
        public Integer get() {
            // Returns the working destination, not the backup.
            return mCommentDestination;
        }

        @Override
        protected BindingType AcceptThisTypeAs(Class<?> type) {
            return BindingType.TwoWay;
        }
    };

    private final ViewAttribute<CommentPropertyWidget, Command> OnButtonClickAttribute = new ViewAttribute<CommentPropertyWidget, Command>(Command.class, this, XML_ON_BUTTON_CLICK) {
        @Override
        protected void doSetAttributeValue(Object newValue) {
            if (newValue instanceof Command) {
                OnButtonClick = (Command) newValue;
            }
        }

        @Override
        public Command get() {
            return null;
        }

        @Override
        protected BindingType AcceptThisTypeAs(Class<?> type) {
            return BindingType.TwoWay;
        }
    };

    private final ViewAttribute<CommentPropertyWidget, Command> OnEnterCommentAttribute = new ViewAttribute<CommentPropertyWidget, Command>(Command.class, this, XML_ON_ENTERED_COMMENT) {
        @Override
        protected void doSetAttributeValue(Object newValue) {
            if (newValue instanceof Command) {
                mOnEnterComment = (Command) newValue;
            }
        }

        @Override
        public Command get() {
            return null;
        }

        @Override
        protected BindingType AcceptThisTypeAs(Class<?> type) {
            // One-way: the command flows in from the model only.
            return BindingType.OneWay;
        }
    };

    private final ViewAttribute<CommentPropertyWidget, Object> TemplatesCollectionAttribute = new ViewAttribute<CommentPropertyWidget, Object>(Object.class, this, XML_TEMPLATES_SRC) {
        @Override
        @SuppressWarnings("unchecked")
        protected void doSetAttributeValue(Object newValue) {
            // Values that are not CursorCollections, null included, are ignored.
            if (newValue instanceof CursorCollection) {
                CommentTemplateSpinnerSRC = (CursorCollection<BaseRowModel>) newValue;
            }
        }

        @Override
        public Object get() {
            return null;
        }
    };

    /**
     * The working destination, -1 when none is chosen. The text observer, confirm and
     * CheckedDestinationAttribute write it.
     */
    private int mCommentDestination = -1;

    /**
     * Stays -1 until a destination is bound or first confirmed. Cancel restores the destination
     * from this field.
     */
    protected int mCommentDestinationBkp = -1;
    private boolean mShowCheckbox = true;
    private boolean mShowImageButton = true;

    /**
     * The one limit applied in three places: the EditText input filter, template insertion in
     * copyTemplate, and the final trim in confirm.
     */
    private int mMaxCommentLength = 100;



    public CommentPropertyWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void showDialog() {

        // a dialog that is not showing is rebuilt from scratch
        if (mDialog == null || !mDialog.isShowing()) {
            Binder.InflateResult result = Binder.inflateView(getContext(), R.layout.dialog_visit_comment, null, false);

            // Makes this widget the view model for the dialog layout, so the layout's bindings
            // resolve to the public observables and commands above.
            Binder.bindView(getContext(), result, this);

            // The observer is subscribed before the text is set, so setting the initial text
            // already runs it and brings the enabled, checked and color states up to date.
            StrComment.subscribe(mOnTextChanged);
            StrComment.set(getValueText());

            mDialog = new BaseDialog(getContext());
            mDialog.setContentView(result.rootView);
            mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Back press and outside touches cannot close it. It closes only through confirm or
            // cancel, which also null mDialog so the next tap rebuilds it.
            mDialog.setCancelable(false);

            final EditText commentEditText = (EditText)result.rootView.findViewById(R.id.dialog_visit_comment_edittext);

            if (commentEditText != null) {
                // The filter limits typing only. Text set through StrComment bypasses it, which is
                // why copyTemplate and confirm enforce the limit themselves.
                commentEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mMaxCommentLength) });
            }
        }
        // A freshly built dialog is not yet showing, so this block also runs right after building.
        // It reloads the text from the value text before showing.
        if (!mDialog.isShowing()) {
            StrComment.subscribe(mOnTextChanged);
            StrComment.set(getValueText());
            mDialog.show();
        }
    }

    /**
     * Copy to EditText {@code SelectedCommentTemplate}
     */
    private void copyTemplate() {
        String tpl = SelectedCommentTemplate.get().FieldValue.get();
        int start = CommentSelectionStart.get();
        int end = CommentSelectionEnd.get();
        String commentStr = StrComment.get();
        final int commentStringLength = commentStr.length();
        int templateLength = tpl.length();

        // Example with a limit of 100: a 90-character comment and a 20-character template cut the
        // template to 10 characters. A comment already over the limit cuts the template to an
        // empty string.
        if ((templateLength + commentStringLength) > mMaxCommentLength ) {
            tpl = tpl.substring(0, Math.max(0, mMaxCommentLength - commentStringLength));
            templateLength = tpl.length();
        }

        // with no real selection the template is appended at the end
        if (((start == end) && (start == commentStr.trim().length())) || ((start == end) && (start == 0))) {
            end = start = commentStringLength;
        }

        final String resultString;

        if (commentStr.length() > 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder(commentStr);
            // Clamps a stale selection that lies past the current text, so replace() stays within
            // bounds.
            if( (start > commentStringLength) || (end > commentStringLength)) {
                end = start = commentStringLength;
            }
            // Using min and max lets a reversed selection (start > end) still replace the selected
            // span.
            builder.replace(Math.min(start, end), Math.max(start, end), tpl, 0, templateLength);
            resultString = builder.toString();
        } else {
            resultString = tpl;
        }
        StrComment.set(resultString);
        // Example: "hello" with the caret at 0 is moved to 5. Inserting "X" gives "helloX" and a
        // cursor of min(6, 5 + 1) = 6, just after the template.
        final int cursorPosition = Math.min(resultString.length(), Math.min(start, end) + templateLength);
        CommentSelectionEnd.set(cursorPosition);
        CommentSelectionStart.set(cursorPosition);
    }

    private void confirm() {
        String comment = StrComment.get();
        // Text can exceed the limit when it was set through StrComment rather than typed.
        if (comment.length() > mMaxCommentLength) {
            comment = comment.substring(0, mMaxCommentLength);
        }
        setNewValueText(comment);
        // The destination is read before the attribute setter runs. The setter then normalises the
        // checks and stores the value as the Cancel backup.
        CheckedDestinationAttribute.set(getCheckedDestination());
        mCommentDestination = getCheckedDestination();
        setCommentDestination(mCommentDestination);
        if (mOnEnterComment != null) {
            // The callback gets this widget as its view and no arguments.
            mOnEnterComment.Invoke(this);
        }
        // Dropping the reference makes the next tap build a fresh dialog and binding.
        mDialog.dismiss();
        mDialog = null;
    }

    private void cancel() {
        String prevComment = getValueText();
        // With the observer subscribed, this set may check Mobile by default. The checks are
        // therefore cleared afterwards and the saved destination reapplied.
        StrComment.set(prevComment);
        int prevCommentLength = prevComment.length();
        CommentSelectionEnd.set(prevCommentLength);
        CommentSelectionStart.set(prevCommentLength);
        CheckedMobileDestination.set(false);
        CheckedDesktopDestination.set(false);
        CheckedCentralDestination.set(false);
        // Re-checks the choice saved by the last confirm or binding. A backup of -1 leaves all
        // three unchecked.
        CheckedDestinationAttribute.set(getCommentDestination());
        mDialog.dismiss();
        mDialog = null;
    }

    /**
     * When several flags are set, Mobile wins over Desktop, and Desktop over Central. The result
     * is -1 when none is set.
     */
    private Integer getCheckedDestination() {
        Integer result = -1;
        if (CheckedMobileDestination.get()) {
            result = 0;
        } else if (CheckedDesktopDestination.get()) {
            result = 1;
        } else if (CheckedCentralDestination.get()) {
            result = 2;
        }
        return result;
    }

    private void onCheckedChangeMobile() {
        // If Mobile is now checked, the other two are cleared so at most one stays checked. If it
        // was unchecked, nothing else changes, so all three can end up unchecked.
        boolean mIsChecked = CheckedMobileDestination.get();
        if (!mIsChecked) {
            CheckedMobileDestination.set(false);
        } else {
            CheckedDesktopDestination.set(false);
            CheckedCentralDestination.set(false);
            CheckedMobileDestination.set(true);
        }
    }

    private void onCheckedChangeDesktop() {
        boolean mIsChecked = CheckedDesktopDestination.get();

        if (!mIsChecked) {
            CheckedDesktopDestination.set(false);
        } else {
            CheckedMobileDestination.set(false);
            CheckedCentralDestination.set(false);
            CheckedDesktopDestination.set(true);
        }
    }

    private void onCheckedChangeCentral() {
        boolean mIsChecked = CheckedCentralDestination.get();

        if (!mIsChecked) {
            CheckedCentralDestination.set(false);
        } else {
            CheckedDesktopDestination.set(false);
            CheckedMobileDestination.set(false);
            CheckedCentralDestination.set(true);
        }
    }

    @Override
    public ViewAttribute<? extends View, ?> createViewAttribute(String attributeName) {
        // This widget's own names are checked first. labelText, valueText and enabled fall through
        // to the base class.
        return attributeName.equals(XML_SHOW_CHECKBOX) ? ShowCheckBoxsAttribute :
            attributeName.equals(XML_SHOW_IMAGE_BUTTON) ? ShowCheckImageButtonAttribute :
            attributeName.equals(XML_ON_ENTERED_COMMENT) ? OnEnterCommentAttribute :
            attributeName.equals(XML_ON_BUTTON_CLICK) ? OnButtonClickAttribute :
            attributeName.equals(XML_CHECKED_DESTINATION) ? CheckedDestinationAttribute :
            attributeName.equals(XML_TEMPLATES_SRC) ? TemplatesCollectionAttribute :
            attributeName.equals(XML_SHOW_TEMPLATES) ? ShowTemplatesAttribute :
            super.createViewAttribute(attributeName);
    }

    @Override
    public void onClick(View v){
        // Every tap goes to showDialog, which does nothing while the dialog is already showing.
        showDialog();
    }

    /**
     * The backup written here is what cancel restores the destination from.
     */
    private void setCommentDestination(int destination) {
        mCommentDestinationBkp = destination;
    }

    private int getCommentDestination() {
        return mCommentDestinationBkp;
    }
}
