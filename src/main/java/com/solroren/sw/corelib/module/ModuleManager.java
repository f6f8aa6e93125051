package com.solroren.sw.corelib.module;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.Observer;

import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.sw.corelib.broadcast.BroadcastManager;
import com.solroren.sw.corelib.db.persist.DbProperty;
import com.solroren.sw.corelib.db.sourceunit.DataSourceUriMatcher;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Owns the launcher module tree, the registered-module map and event subscriptions. Tree walks
 * start at the launcher. Config and bridge lookups use only the registered map, in HashMap order.
 */
public class ModuleManager {

	private static ModuleManager sManager;

	private AbstractMap<String, AtomModule> mModules;
	private AbstractMap<Event, EventSubscribers> mSubscribers;
	private AtomModule mLauncherModule;

	
	/**
	 * Lazily created shared instance. The constructor is public, so separately built managers keep
	 * their own state.
	 */
	public static synchronized ModuleManager getInstance() {
		if (sManager == null) {
			sManager = new ModuleManager();
		}

		return sManager;
	}
	
	public ModuleManager() {
		mModules = new HashMap<String, AtomModule>();
		mSubscribers = new HashMap<Event, EventSubscribers>();
	}

	/**
	 * start load appModule. The method keeps the root module, bootstraps and registers it.
	 * 
	 * @param appModule a root module 
	 */
	public void loadModule(AppModule appModule) {

		mLauncherModule = appModule;
		mLauncherModule.attachManager(this);
		mLauncherModule.bootstrap(this);

		registerModule(mLauncherModule);

	}

	/**
	 * Request module by module id.
	 * 
	 * @param id module id 
	 * 
	 * @return {@link AtomModule} if exists or null.
	 */
	public AtomModule getModule(String id) {
		// Looks up through the launcher module, not the registered map; null before loadModule.
		if (mLauncherModule != null)
			return mLauncherModule.getModuleById(id);
		else
			return null;
	}

    /**
     * checks if exists module. Can be called only after bootstrap was called.
	 * 
     * @param moduleId {@link String}
     * @return <b>true</b> if module is registered, else <b>false</b>
     */
    public boolean hasModule(String moduleId) {
        return mModules.containsKey(moduleId);
    }

	/**
	 * registration module in the manager. Can be called only after bootstrap 
	 * was called.
	 * 
	 * @param module {@link AtomModule}
	 */
	public void registerModule(AtomModule module) {
		// A module whose id is already present is ignored; the first one stays registered.
		if (!hasModule(module.mModuleId)) {
			module.bootstrap(this);
			module.attachManager(this);
			mModules.put(module.mModuleId, module);
		}
	}

	/**
	 * subscribes listener on an event. This method can be called after 
	 * bootstrap was called. The method uses in modules.
	 * 
	 * @param listener a listener {@link ModuleEventHandler}
	 */
	public final void subscrybe(ModuleEventHandler listener) {
		EventSubscribers subscribers;
		// One EventSubscribers per exact event name, created on first subscription.
		if (!mSubscribers.containsKey(listener.getEvent())) {
			subscribers = new EventSubscribers(listener.getEvent());
			mSubscribers.put(listener.getEvent(), subscribers);
		} else {
			subscribers = mSubscribers.get(listener.getEvent());
		}
		subscribers.addSubscryber(listener);
	}

	/**
	 * unsubscribe listener from an event. This method can be called after 
	 * bootstrap was called
	 * 
	 * @param listener {@link ModuleEventHandler} a listener
	 */
	public final void unsubscrybe(ModuleEventHandler listener) {
		if (mSubscribers.containsKey(listener.getEvent())) {
			EventSubscribers subscribers = mSubscribers.get(listener.getEvent());
			if (subscribers.hasSubscryber(listener)) {
				subscribers.removeSubscryber(listener);
			}

			if (subscribers.getTotaLSubscribers() == 0) {
				mSubscribers.remove(listener.getEvent());
			}
		}
	}

    /**
     * sends an module event for registered listeners. Can be called after bootstrap was called
     * if event is adapted to the listener {@link ModuleEvent} after notification will be reseted
     * dispatch sequential flow of parameter values.
     *
     * @param event {@link ModuleEvent}
     */
    public final void notifyEvent(ModuleEvent event) {
        // Collects every subscribed name that prefix-matches this event. Handlers on "Login" and
        // on "Login.Start" both receive "Login.Start". Handlers must read parameters inside
        // handleEvent, since the store is reset once all have run.
        Event[] events = getEvents(event.getEventId());
        for (Event name : events) {
            mSubscribers.get(name).notifyEvent(event);
        }
        // after notifications : clear event property.
        DbProperty prop = event.getProperty();
        if (prop != null) {
            prop.reset();
        }
    }

    /**
     * Sends an module request for registered listeners. Can be called after bootstrap was called
     * if request is adapted to the listener {@link ModuleRequest} dispatch sequential flow of parameter values
     * throw a modules.
     *
     * @param request {@link ModuleRequest} object request
     */
    public final void sendRequest(ModuleRequest request) {
    	
    	// Depth-first walk from the launcher; each module id handles the request at most once.
    	Stack<AtomModule> parents = new Stack<AtomModule>();
    	List<String> complited = new ArrayList<String>();
    	
        if (mLauncherModule != null) {
        	parents.add(mLauncherModule);
        }
        
        while (!parents.isEmpty()) {
        	AtomModule mod = parents.pop();
        	if(!complited.contains(mod.mModuleId)){
        		mod.handleRequest(request);
        		// A module can end the walk by setting stop-broadcast; later modules then never
        		// see the request.
        		if (request.isStopBroadcast()) {
                    return;
                }
        		complited.add(mod.mModuleId);
        	}
        	// Without question-all, only the launcher module gets the request.
        	if (request.isQuestionAll()) {
        		List<AtomModule> childs = mod.getModules();
        		if (childs!=null && childs.size()>0) {
        			// Children go on a stack, so the last child in the list is visited first.
        			parents.addAll(childs);
				}
        	} else {
        		break;
			}
        }
    }

	/**
	 * method for module component. Can be called only after bootstrap 
	 * was called, then module components get config for running and initializing modle.
	 * 
	 * @param id an id config
	 * @param useGroupIdInfo group id flag passed to each module
	 * @param getDefConfigAnyway <b>true</b> for anyway return default config. <b>false</b> otherwise
	 * 
	 * @return A list @link {@link ModuleRunnerConfig}
	 */
	public final List<ModuleRunnerConfig> getSpecificConfigs(int id, boolean useGroupIdInfo, boolean getDefConfigAnyway) {
		List<ModuleRunnerConfig> configs = new ArrayList<ModuleRunnerConfig>();
		for (String _id : mModules.keySet()) {
			AtomModule module = mModules.get(_id);
			// dispatchInit runs before each module is queried. Results from all registered modules
			// are concatenated in HashMap order.
			module.dispatchInit();
			configs.addAll(module.getSpecificConfig(id, useGroupIdInfo, getDefConfigAnyway));
		}
		return configs;
	}

	/**
	 * Returns the module config with specified key
	 *
	 * @param key key {@link String} to search
	 * @return ModuleRunnerConfig object or <b>null</b> if the key cannot be resolved by any module
	 */
	public final ModuleRunnerConfig getSpecificConfig(String key) {
		ModuleRunnerConfig res = null;
		// The first module in HashMap order that resolves the key wins; null if none does.
		for (String id : mModules.keySet()) {
			AtomModule module = mModules.get(id);
			module.dispatchInit();
			final ModuleRunnerConfig config = module.getRunnerByKey(key);
			if (config != null) {
				res = config;
				break;
			}
		}
		return res;
	}

	/**
	 * Returns Launcher Module
	 * @return Application's launcher module
	 */
	public final AtomModule getLauncherModule() {
		return mLauncherModule;
	}

	/**
	 * Gets {@link DataBridge} by key
	 *
	 * @param id key to access to bridge
	 * @return bridge by the key, or empty stub bridge to prevent crash
	 */
	public final DataBridge getDataBridge(String id) {
		DataBridge bridge = null;

		for (String _id : mModules.keySet()) {
			AtomModule mod = mModules.get(_id);
			mod.dispatchInit();
			bridge = mod.createDataBridge(id, null);
			// The first module in HashMap order that supplies a bridge wins.
			if (bridge != null) {
				break;
			}
		}
		// Always non-null. With no match, the wrapper returns defaults and ignores writes.
		return new DataBridgeWrapper(bridge);
	}

	/**
	 * Gets {@link DataBridge} with config by key
	 *
	 * @param id key to access to bridge
	 * @param config bridge config, can be <b>null</b>
	 * @return bridge by the key, or empty stub bridge to prevent crash
	 */
	public final DataBridge getDataBridge(String id, DataBridgeConfig config) {
		DataBridge bridge = null;
		for (String _id : mModules.keySet()) {
			AtomModule mod = mModules.get(_id);
			mod.dispatchInit();
			bridge = mod.createDataBridge(id, config);
			if (bridge != null) {
				break;
			}
		}
		return new DataBridgeWrapper(bridge);
	}

	/**
	 * Returns list of the event id related to specific event.
	 * 
	 * @return {@link Event[]}
	 */
	private final Event[] getEvents(Event name) {
		// A key matches when all its parts equal the leading parts of name. Prefix and full names
		// hash differently, so a map lookup would miss them and the whole key set is scanned.
		List<Event> events = new ArrayList<Event>();
		for (Event event : mSubscribers.keySet()) {
			if (event.equals(name)) {
				events.add(event);
			}
		}
		return events.toArray(new Event[events.size()]);
	}

	/**
	 * Visits every module reachable from the launcher, once per module id, parents before their
	 * children.
	 */
	private final void parseTree(Handler handler) {
		Stack<AtomModule> parents = new Stack<AtomModule>();
		List<String> complited = new ArrayList<String>();

		if (mLauncherModule != null) {
			parents.add(mLauncherModule);
		}

		while (!parents.isEmpty()) {
			AtomModule mod = parents.pop();
			if(!complited.contains(mod.mModuleId)){
				handler.handle(mod);
				complited.add(mod.mModuleId);
			}
			List<AtomModule> childs = mod.getModules();
			if (childs!=null && childs.size()>0) {
				parents.addAll(childs);
			}
		}
	}

	interface Handler {
		public void handle(AtomModule mod);
	}

	/**
	 * create custom intent by actions using by modules. Modules or modules
	 * component must be realizes this method.
	 * 
	 * @param action an action need to do.
	 * 
	 * @return {@link Intent} 
	 */
	public final Intent createCustomIntent(String action, String ... params) {
		Stack<AtomModule> parents = new Stack<AtomModule>();
		List<String> complited = new ArrayList<String>();
    	
        if (mLauncherModule != null) {
        	parents.add(mLauncherModule);
        }
        Intent intent = null;
        while (!parents.isEmpty()) {
        	AtomModule mod = parents.pop();
        	if(!complited.contains(mod.mModuleId)){
        		intent  = mod.getCustomIntent(action, params);
        		// The first module returning a non-null intent ends the search; null when none
        		// does.
        		if (intent != null) {
        			return intent;
        		}
        		complited.add(mod.mModuleId);
        	}
    		List<AtomModule> childs = mod.getModules();
    		if (childs!=null && childs.size()>0) {
    			parents.addAll(childs);
			}
        }
        
        return intent;
	}

	/**
	 * subscribe ModuleBroadcastReceiver to events.
	 * @param manager {@link BroadcastManager}
	 */
	public void subscrybeReceiver(final BroadcastManager manager) {
		// Each reachable module subscribes once, even if it appears more than once in the tree.
		parseTree(new Handler() {
			@Override
			public void handle(AtomModule mod) {
				mod.subscrybeReceiver(manager);
			}
		});
	}

	/**
	 * unsubscribe  ModuleBroadcastReceiver from events.
	 * @param manager {@link BroadcastManager}
	 */
	public void unsubscrybeReceiver(final BroadcastManager manager) {
		parseTree(new Handler() {
			@Override
			public void handle(AtomModule mod) {
				mod.unsubscrybeReceiver(manager);
			}
		});
	}

	/**
	 * Lets every module of the tree register its data source units with the matcher.
	 */
	public void registerDataProvider(final DataSourceUriMatcher matcher) {
		parseTree(new Handler() {
			@Override
			public void handle(AtomModule mod) {
				mod.registerDataProvider(matcher);
			}
		});
	}

	/**
	 * invokes the deinitModule method in all inited modules 
	 */
	public void deinitModules() {
		// Only registered modules whose isInited is true are deinitialised.
		for (String id : mModules.keySet()) {
			AtomModule module = mModules.get(id);
			if(module.isInited()){
				module.deinitModule();
			}
		}
	}


	/**
	 * Typed static event channels grouped by topic. Each post builds its argument and passes it to
	 * that channel's Callbacks.
	 */
	public static class Synchronization {

		public static class UsualSyncFinished {


			private String dbName;
			private String dbPath;

			public String getDbName() {
				return dbName;
			}

			public String getDbPath() {
				return dbPath;
			}

			/**
			 * Static, so one callback list per event type is shared by the whole process. Pair
			 * every subscribe with unsubscribe.
			 */
			private static Callbacks<UsualSyncFinished> onChanged = new Callbacks<>();

			public static void post(String dbName, String dbPath) {
				UsualSyncFinished args = new UsualSyncFinished();
				args.dbName = dbName;
				args.dbPath = dbPath;
				onChanged.callWith(args);
			}

			public static void subscribe(Observer<UsualSyncFinished> handler) {
				onChanged.observeForever(handler);
			}

			public static void unsubscribe(Observer<UsualSyncFinished> handler) {
				onChanged.removeObserver(handler);
			}
		}
	}

	public static class AddDB {

		public static class DbPreRegistration {

			private static Callbacks<ISQLiteDatabase> onChanged = new Callbacks<>();

			public static void post(ISQLiteDatabase db) {
				onChanged.callWith(db);
			}

			public static void subscribe(Observer<ISQLiteDatabase> handler) {
				onChanged.observeForever(handler);
			}

			public static void unsubscribe(Observer<ISQLiteDatabase> handler) {
				onChanged.removeObserver(handler);
			}
		}

		public static class DbRegistration {

			private static Callbacks<String> onChanged = new Callbacks<>();

			public static void post(String dbName) {
				onChanged.callWith(dbName);
			}

			public static void subscribe(Observer<String> handler) {
				onChanged.observeForever(handler);
			}

			public static void unsubscribe(Observer<String> handler) {
				onChanged.removeObserver(handler);
			}
		}

		public static class SecureConfig {

			private String dbName;
			private int securePassword;

			public String getDbName() {
				return dbName;
			}

			public int getSecurePassword() {
				return securePassword;
			}

			private static Callbacks<SecureConfig> onChanged = new Callbacks<>();

			public static void post(String dbName, int password) {
				SecureConfig config = new SecureConfig();
				config.dbName = dbName;
				config.securePassword = password;
				onChanged.callWith(config);
			}

			public static void subscribe(Observer<SecureConfig> handler) {
				onChanged.observeForever(handler);
			}

			public static void unsubscribe(Observer<SecureConfig> handler) {
				onChanged.removeObserver(handler);
			}
		}
	}

	public static class Gamification {

		public static class Check {

			private static Callbacks<Activity> onChanged = new Callbacks<>();

			public static void post(Activity source) {
				onChanged.callWith(source);
			}

			public static void subscribe(Observer<Activity> handler) {
				onChanged.observeForever(handler);
			}

			public static void unsubscribe(Observer<Activity> handler) {
				onChanged.removeObserver(handler);
			}
		}

		public static class ChangeActivity {

			private String activityId;
			private String notificationFilter;
			private Integer notificationMode;
			private Map<String, String> attributes;

			private static Callbacks<ChangeActivity> onChanged = new Callbacks<>();

			public static void post(String activityId, String notificationFilter,
									Integer notificationType, Map<String, String> attributes) {
				ChangeActivity notification = new ChangeActivity();
				notification.activityId = activityId;
				notification.notificationFilter = notificationFilter;
				notification.notificationMode = notificationType;
				// The caller's map is stored as is, not copied, so later changes to it are visible
				// through getAttributes.
				notification.attributes = attributes;
				onChanged.callWith(notification);
			}

			public static void subscribe(Observer<ChangeActivity> handler) {
				onChanged.observeForever(handler);
			}

			public static void unsubscribe(Observer<ChangeActivity> handler) {
				onChanged.removeObserver(handler);
			}

			public String getActivityId() {
				return activityId;
			}

			public String getNotificationFilter() {
				return notificationFilter;
			}

			public Integer getNotificationMode() {
				return notificationMode;
			}

			public Map<String, String> getAttributes() {
				return attributes;
			}
		}
	}


}
