/*
 * Declares the view, model and presenter roles for a dialog that shows a server certificate's
 * details. The presenter's init must run before setViewData, because the model reads the
 * certificate from the arguments passed to init.
 */
package com.solroren.sw.module.synchronization.queue_sync.certificate;

import android.os.Bundle;

import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.BaseModel;
import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.BasePresenter;
import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.BaseView;

public interface CertificateDialogContract {
	interface View extends BaseView {
		/**
		 * Values are matched to labels by position, so their order must follow the view's label
		 * list.
		 */
		void setCertValues(String[] strings);
	}

	interface Model extends BaseModel {
		String[] getCertValues();

		void saveCert();

		void resetErrors();

		void setArgs(Bundle args);

		void restoreState(Bundle savedInstanceState);

		void saveState(Bundle outState);
	}

	interface Presenter extends BasePresenter<CertificateDialogContract.View, CertificateDialogContract.Model> {
		void init(Bundle args);
		void setViewData();
		void positiveAnswer();
		void negativeAnswer();
	}
}
