package com.solroren.sw.SWE.print.form.printer;

import com.solroren.sw.SWE.print.form.protocol.BaseProtocol;
import com.solroren.sw.SWE.print.form.protocol.ProtocolProvider;
import com.solroren.sw.logback.Log;
import com.solroren.sw.print_forms.engine.Line;
import com.solroren.sw.print_forms.engine.PrintEngine;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Base for printers reached through a BaseProtocol. Subclasses supply the command bytes for each
 * tag, the text encoding and println.
 */
public abstract class BasePrinter {

    private static final String TAG = "BasePrinter";
    /**
     * Matches only the three one-letter opening forms. Anything else, such as "</b>", stays in the
     * text passed to getDecodedLine.
     */
    private static final String TAGS_VARIABLE_REGEX = "<[ubi]>"; //template for all tags variables (underline, bold, italic)

    private OnErrorListener mOnErrorListener;
    private OnReadyToUseListener mOnReadyToUseListener;
    private OnFinishListener mOnFinishListener;
    private String mAddress;
    private int mProtocolId;
    protected BaseProtocol mProtocol;
    private StateChange mStateChange;

    /**
     * Holds the tags currently on within the line being printed. printLine rebuilds it and
     * getTagByte reads it.
     */
    private Set<String> mSwitchedTagsSet; //set to mark already switched on tags

    public BasePrinter(final int protocolId, final String address) {
        mProtocolId = protocolId;
        mAddress = address;
    }

    /**
     * When no protocol exists for the id, nothing connects and the error listener gets code 3. The
     * state listener is attached before connect so that states reported while connecting reach it.
     */
    public void init() {
        Log.d(TAG, "Initialize protocol. ID: " + mProtocolId + "; ADDRESS: " + mAddress);
        mProtocol = ProtocolProvider.getInstance().getProtocol(mProtocolId);
        if (mProtocol != null) {
            mStateChange = new StateChange();
            mProtocol.setOnStateChangeListener(mStateChange);
            mProtocol.connect(mAddress);
        } else if (mOnErrorListener != null) {
            // This is the same code the state-3 branch of StateChange sends, so listeners see a
            // missing protocol as a failed connection.
            mOnErrorListener.onError(3);
        }
    }

    public void end() {
        Log.d(TAG, "Going to disconnect protocol");
        mProtocol.disconnect();
    }

    public void setOnErrorListener(OnErrorListener onErrorListener) {
        mOnErrorListener = onErrorListener;
    }

    public void setOnReadyToUseListener(OnReadyToUseListener onReadyToUserListener) {
        mOnReadyToUseListener = onReadyToUserListener;
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        mOnFinishListener = onFinishListener;
    }

    /**
     * Encodes with the platform default charset, unlike printLine, which encodes through
     * getDecodedLine.
     */
    public void print(String msg) {
        mProtocol.write(msg.getBytes());
    }

    public void print(byte[] msg) {
        mProtocol.write(msg);
    }

    protected abstract byte[] getUnderlineOn();

    protected abstract byte[] getUnderlineOff();

    protected abstract byte[] getBoldOn();

    protected abstract byte[] getBoldOff();

    protected abstract byte[] getItalicOn();

    protected abstract byte[] getItalicOff();

    /**
     * Encodes text into the printer's character set. The returned bytes are written unchanged.
     */
    protected abstract byte[] getDecodedLine(String line);

    /**
     * Method to remove all enhancement tags from line
     *
     * @param line - text line, that must be printed
     * @return - text string without any tag
     */
    private String removeEnhancementTags(String line) {
        // Used only as the fallback path, so the line still prints, just without styling.
        String outLine = line;
        for (String tag : PrintEngine.ENCHANCEMENT_TAGS) {
            outLine = StringUtils.remove(outLine, tag);
        }
        return outLine;
    }

    /**
     * Translates protocol states into listener calls. States other than 0 to 5 are ignored.
     */
    private class StateChange implements BaseProtocol.OnStateChangeListener {

        @Override
        public void onStateChnaged(int state) {
            switch (state) {
                case 0: {
                    Log.d(TAG, "STATE_NONE");
                    break;
                }
                case 1: {
                    Log.d(TAG, "STATE_CONNECTING");
                    break;
                }
                case 2: {
                    // connected and ready to use
                    if (mOnReadyToUseListener != null) {
                        mOnReadyToUseListener.onReadyToUse();
                    }
                    break;
                }
                case 3: {
                    // The hook runs before the listener, so a subclass reacts first.
                    fail();
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(3);
                    }
                    break;
                }
                case 4: {
                    connectionLost();
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(4);
                    }
                    break;
                }

                case 5: {
                    if (mOnFinishListener != null) {
                        mOnFinishListener.onFinish();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Hook for subclasses. The base class only logs.
     */
    protected void fail() {
        Log.e(TAG, "FAIL");
    }

    protected void connectionLost() {
        Log.e(TAG, "CONNECTION LOST");
    }


    /**
     * Interface to get messages from BasePrinter about error that have been happened.
     */
    public interface OnErrorListener {
        /**
         * Call, when printer has been happened some error
         * @param errorCode - code of that error
         */
        public void onError(int errorCode);
    }


    /**
     * Interface for notification, when printer was be successfully initialize
     * and is ready to accept data.
     */
    public interface OnReadyToUseListener {
        /**
         * Call when printer successfully connected and ready to get data.
         */
        public void onReadyToUse();
    }

    /**
     * Interface to notification, when printing has been finished.
     */
    public interface OnFinishListener {
        /**
         * Call when printing has finish
         */
        public void onFinish();
    }

    /**
     * Empty by default. Printers that need setup bytes override it.
     */
    public void initPrinter() {

    }

    /**
     * Prints one line of the document. The tags &lt;u&gt;, &lt;b&gt; and &lt;i&gt;
     * are replaced with the printer's on/off commands, toggled at each
     * occurrence. If anything fails, the line is printed without tags.
     *
     * @param line
     *            - string for printing
     */
    protected void printLine(String line) {
        Pattern tagsPattern = Pattern.compile(TAGS_VARIABLE_REGEX);
        Matcher tagsMatcher = tagsPattern.matcher(line);

        // Tag state never carries over between lines. A tag left on at the end of a line gets no
        // off command here, and the next line starts with an empty set.
        mSwitchedTagsSet = new HashSet<>(); //each time create a new set, to remember which tags we've already met

        // Index just past the last tag, where the next text run starts.
        int current = 0;
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while (tagsMatcher.find()) {
                int tagStart = tagsMatcher.start();
                // Skips empty runs, so adjacent tags such as "<b><u>" produce no text bytes.
                if (tagStart - current > 0) {
                    final byte[] textBytes = getDecodedLine(line.substring(current, tagStart));
                    bytes.write(textBytes, 0, textBytes.length);
                }

                // Example: "a<b>x<b>y" writes encode("a"), bold on, encode("x"), bold off,
                // encode("y").
                final byte[] tagBytes = getTagByte(tagsMatcher.group());
                // Also skips a null command returned by a subclass getter.
                if (tagBytes != null) {
                    bytes.write(tagBytes, 0, tagBytes.length);
                }
                current = tagsMatcher.end();
            }

            final int lineLen = line.length();
            if (lineLen - current > 0) {
                final byte[] textBytes = getDecodedLine(line.substring(current, lineLen));
                bytes.write(textBytes, 0, textBytes.length);
            }

            // Buffered and sent in one write, so a failure part way through sends nothing before
            // the fallback.
            print(bytes.toByteArray());
        } catch (Exception ex) {
            Log.e(TAG, "error parsing enhancment: " + ex.getMessage());
            Log.w(TAG, "remove all tags");
            print(getDecodedLine(removeEnhancementTags(line)));
        }
    }

    /*
    Returns the on or off command for a tag,
    depending on whether it is already switched on.
     */
    private byte[] getTagByte(String tag) {
        // Toggle: the first occurrence switches a tag on, the second switches it off, the third on
        // again.
        byte[] result;
        if (mSwitchedTagsSet.contains(tag)) {
            result = getOff(tag);
            mSwitchedTagsSet.remove(tag);
        } else {
            result = getOn(tag);
            mSwitchedTagsSet.add(tag);
        }
        return result;
    }

    private byte[] getOn(String tag) {
        byte[] result;
        switch (tag) {
            case "<u>":
                result = getUnderlineOn();
                break;
            case "<b>":
                result = getBoldOn();
                break;
            case "<i>":
                result = getItalicOn();
                break;
            default:
                result = null;
                break;
        }
        return result;
    }

    private byte[] getOff(String tag) {
        byte[] result;
        switch (tag) {
            case "<u>":
                result = getUnderlineOff();
                break;
            case "<b>":
                result = getBoldOff();
                break;
            case "<i>":
                result = getItalicOff();
                break;
            default:
                result = null;
                break;
        }
        return result;
    }

    /**
     * Sends one line of the form to the printer.
     *
     * @param line
     *            - line to be printed
     */
    public abstract void println(Line line);
}
