package com.solroren.sw.SWE.db;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/*
 * Класс помощника для уведомления об изменении свзязанных url
 * Связи основаны на изменении таблиц
 * 
 */
public class UriNotificationHelper {
	/**
	 * Keys are upper-case table names. Values are paths relative to the content authority.
	 */
	final private Map<String, Set<String>> mCommonNotificationSet = new HashMap<String, Set<String>>();

	/**
	 * @param tableNames
	 *            - список таблиц в которых произошли изменения
	 */
	public void notify(Context context, Set<String> tableNames) {

		// A set, so a URI linked to several changed tables is notified only once.
		Set<String> notificationSet = new HashSet<String>();
		// собираем все связанные url
		for (final String tableName : tableNames) {
			// Table names are upper-cased here and in registerUrl, so matching ignores case.
			// Tables with no registered URI are skipped.
			Set<String> temporarySet = mCommonNotificationSet.get(tableName
					.toUpperCase());
			if (temporarySet != null)
				notificationSet.addAll(temporarySet);
		}
		// пробегаемся по всем адресам и отправляем уведомление
		for (final String strUrl : notificationSet) {
			Uri notifyUri = Uri.parse("content://com.softserveinc.ssbs.swdata/" + strUrl);
			context.getContentResolver().notifyChange(notifyUri, null);
		}
	}

	/**
	 * @param uris
	 *            - список Uri которые необходимо обновить
	 */
	public void notifyUris(Context context, Set<Uri> uris) {
		for (Uri uri : uris)
			context.getContentResolver().notifyChange(uri, null);
	}

	/**
	 * Регистрация адреса и с какими таблицами он связан
	 * 
	 * @param stringUrl
	 *            - адрес url
	 * @param tableNames
	 *            - если изменения произошли в таблице из этого списка, то
	 *            произойдет уведомление об изменении
	 */
	public void registerUrl(String stringUrl, String... tableNames) {
		for (String tableName : tableNames) {
			register(tableName.toUpperCase(), stringUrl);
		}
	}

	private Set<String> prepareSet(Map<String, Set<String>> mapSet,
			String tableName) {
		Set<String> set = mapSet.get(tableName);
		// A new set is not yet in the map; register stores it with put.
		if (set == null) {
			set = new HashSet<String>();
		}
		return set;
	}

	private void register(String tableName, String stringUrl) {
		Set<String> set = prepareSet(mCommonNotificationSet, tableName);

		set.add(stringUrl);

		mCommonNotificationSet.put(tableName, set);
	}
}
