package com.solroren.sw.SWE.plugin;

import android.widget.AdapterView;

import com.solroren.sw.pluginApi.IIconButton;
import com.solroren.sw.pluginApi.IMainBoardController;
import com.solroren.sw.pluginApi.OnClickListener;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Main board buttons and click handlers added by plug-ins (as SettingsboardController for the
 * settings board).
 */
public class MainboardController implements IMainBoardController {
    private static MainboardController mController = new MainboardController();
    private ArrayList<IIconButton> mButtons = new ArrayList<>();
    private ArrayList<OnClickListener> mListeners = new ArrayList<>();

    private MainboardController() {
    }

    public static MainboardController get() {
        return mController;
    }

    public static ArrayList<IIconButton> getItems() {
        return mController.mButtons;
    }

    /** Drops the plug-ins' buttons and handlers; lists got earlier from getItems() keep theirs. */
    public static void removeItems() {
        mController.mButtons = new ArrayList<>();
        mController.mListeners = new ArrayList<>();
    }

    /**
     * The board's item click: each plug-in handler is asked first, and the board's own handler
     * runs when none of them took the click.
     */
    public static AdapterView.OnItemClickListener getListener(AdapterView.OnItemClickListener boardListener) {
        return (parent, view, position, id) -> {
            for (OnClickListener listener : new ArrayList<>(mController.mListeners))
                if (listener.onClick(parent, view, position, id))
                    return;
            boardListener.onItemClick(parent, view, position, id);
        };
    }

    /** A button with an id already present replaces it in place; otherwise it is appended. */
    @Override
    public void addItem(IIconButton item) {
        for (int i = 0; i < mButtons.size(); i++)
            if (mButtons.get(i).getId().compareTo(item.getId()) == 0) {
                mButtons.set(i, item);
                return;
            }
        mButtons.add(item);
    }

    @Override
    public void removeItem(UUID id) {
        for (int i = 0; i < mButtons.size(); i++)
            if (mButtons.get(i).getId().compareTo(id) == 0) {
                mButtons.remove(i);
                break;
            }
    }

    @Override
    public void setClickListener(OnClickListener listener) {
        removeClickListener(listener.getId());
        mListeners.add(listener);
    }

    @Override
    public void removeClickListener(UUID id) {
        for (int i = 0; i < mListeners.size(); i++)
            if (mListeners.get(i).getId().compareTo(id) == 0) {
                mListeners.remove(i);
                break;
            }
    }
}
