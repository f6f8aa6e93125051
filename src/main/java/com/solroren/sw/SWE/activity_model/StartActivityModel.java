/*
 * Backs the start screen's layout with bound commands, each of which opens one screen of the app
 * when invoked from the view. Every command builds an explicit Intent and launches it through the
 * host activity that AbsModel supplies, so the model must be attached to a host before any command
 * runs. Back finishes the host, and a result that comes back with request code 0 is shown as a
 * toast.
 */
package com.solroren.sw.SWE.activity_model;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.activity_model.activities.DevTimeKeeperActivity;
import com.solroren.sw.SWE.activity_model.activities.PreferencesActivity;
import com.solroren.sw.SWE.activity_model.activities.WidgetTestActivity;
import com.solroren.sw.SWE.core.AbsModel;
import com.solroren.sw.SWE.login.LoginActivity;
import com.solroren.sw.SWE.main_board.MainBoardActivity;
import com.solroren.sw.SWE.synchronization.outlet_set_limitation.OLSubjectTypesActivity;
import com.solroren.sw.experimental.calc_keyboard.CustomKeyboardTestActivity;
import com.solroren.sw.supervisor.calendar.SupervisorActivity;
import com.solroren.sw.supervisor.presentation.ContentActivity;

import gueei.binding.Command;

    public class StartActivityModel extends AbsModel {

        /**
         * Shared launcher for the later commands; the Intent's context is the host activity, so no
         * view is needed.
         */
        private void start(Class<? extends Activity> activity) {
            getHostActivity().startActivity(new Intent(getHostActivity(), activity));
        }

        public final Command CallCalendar = new Command() {
            @Override
            public void Invoke(View view, final Object... args) {
                // The supervisor calendar opens only on API level 14 (Ice Cream Sandwich) or
                // newer; older devices get a long toast and no screen is started.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    getHostActivity().startActivity(new Intent(getHostActivity(), SupervisorActivity.class));
                } else {
                    Toast.makeText(getHostActivity(), "Купи новіший девайс! На цьому гі*ні ми не підтримуємо модуль керівника!", Toast.LENGTH_LONG).show();
                }
            }
        };




        public final Command StartPreferencesActivity = new Command() {
            @Override
            public void Invoke(View view, final Object... args) {

                // This and the next few commands take the Intent's context from the clicked view,
                // so they rely on the binding passing a non-null view; the start call itself still
                // goes through the host activity.
                Intent settingsActivity = new Intent(view.getContext(),
                        PreferencesActivity.class);
                getHostActivity().startActivity(settingsActivity);
            }
        };

        public final Command StartSWE = new Command() {
            @Override
            public void Invoke(View view, final Object... args) {
                getHostActivity().startActivity(new Intent(view.getContext(), MainBoardActivity.class));
            }
        };

        public final Command StartBuilder = new Command() {
            @Override
            public void Invoke(View view, final Object... args) {
                // Fully qualified because a different MainBoardActivity is already imported for
                // StartSWE.
                getHostActivity().startActivity(new Intent(view.getContext(), com.solroren.sw.builders.ui.main_board.MainBoardActivity.class));
            }
        };

        public final Command StartWidgetTestActivity = new Command() {
            @Override
            public void Invoke(View view, final Object... args) {
                getHostActivity().startActivity(new Intent(view.getContext(), WidgetTestActivity.class));
            }
        };


        public final Command StartDevTimeKeeperActivity = new Command() {
            @Override
            public void Invoke(View view, final Object... args) {
                getHostActivity().startActivity(new Intent(view.getContext(), DevTimeKeeperActivity.class));
            }
        };

        public final Command CustomKeyboardActivity = new Command() {
            @Override
            public void Invoke(View view, final Object... args) {
                Intent intent = new Intent(getHostActivity(), CustomKeyboardTestActivity.class);
                getHostActivity().startActivity(intent);
            }
        };

        public final Command SVMActivity = new Command() {
            @Override
            public void Invoke(View view, final Object... args) {
                Intent intent = new Intent(getHostActivity(), LoginActivity.class);
                getHostActivity().startActivity(intent);
            }
        };

        public final Command Notifications = new Command() {
            @Override
            public void Invoke(View view, final Object... args) {
                start(OLSubjectTypesActivity.class);
            }
        };

        public final Command StartContentActivity = new Command() {
            @Override
            public void Invoke(View view, final Object... args) {
                start(ContentActivity.class);
            }
        };

        @Override
        public int getLayoutId() {
            return R.layout.act_start;
        }

        @Override
        protected void onBackPressed() {
            // Back finishes the host activity, leaving the start screen.
            getHostActivity().finish();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            // Only request code 0 is handled: a RESULT_OK reply has its SCAN_RESULT string extra
            // shown in a long toast, and any other result code is ignored.
            if (requestCode == 0) {

                if (resultCode == Activity.RESULT_OK) {
                    String contents = intent.getStringExtra("SCAN_RESULT");
                    Toast.makeText(getHostActivity(), contents, Toast.LENGTH_LONG).show();

                }

            }
        }
    }
