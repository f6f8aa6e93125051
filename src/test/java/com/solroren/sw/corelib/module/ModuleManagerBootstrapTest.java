/*
 * Builds a module tree the same way for every test: a root AppModule whose bootstrapper appends a
 * Sync and a Questionnaire child and subscribes two event handlers, loaded into a fresh
 * ModuleManager. Handlers and modules record what reaches them in the shared static log, so each
 * test checks both which calls happened and their order. Events are matched to handlers by prefix,
 * requests walk the tree from the root until a module stops the broadcast, and runner configs are
 * gathered from every module's setupConfig calls. The last test uses the static AddDB channels,
 * which need no manager.
 */
package com.solroren.sw.corelib.module;

import org.robolectric.annotation.Config;
import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Bootstraps a module tree the way the application does (a root AppModule whose bootstrapper
 * appends child modules and subscribes handlers), then drives events, requests, runner configs and
 * the static channels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModuleManagerBootstrapTest {

    /**
     * Static because the nested handler and module classes are static and have no test instance to
     * write to; bootstrap() clears it, so each tree-based test starts from an empty log.
     */
    private static final List<String> sLog = new ArrayList<>();

    static class Handler extends ModuleEventHandler {
        Handler(String event) {
            super(event);
        }

        @Override
        protected void handleEvent(ModuleEvent e) {
            // An entry reads "<subscribed name> <- <event id> <db value or null>", for example
            // "Synchronization <- Synchronization.UsualSyncFinished main".
            sLog.add(getEvent() + " <- " + e.getEventId() + " " + (e.containsKey("db") ? e.getString("db") : null));
        }
    }

    abstract static class ChildModule extends AtomModule {
        ChildModule(AtomModule parent) {
            super(parent);
        }

        @Override
        protected void init() {
            super.init();
            // Each child registers one settings config whose key is "<module id>.settings", which
            // is what the runner config test collects.
            setupConfig(getModuleId() + ".settings", ModuleRunnerConfig.MODE_SETTINGS,
                    new ModuleRunnerConfig(getModuleId() + ".settings", getModuleId(), new Intent(getModuleId())));
        }

        @Override
        protected void handleRequest(ModuleRequest request) {
            sLog.add(getModuleId() + " asked " + request.getRequestId());
            // Only the request named "<own id>.getValue" is answered: the module id goes in under
            // "value" and stopBroadcast() ends the walk, so later modules never see it.
            if ((getModuleId() + ".getValue").equals(request.getRequestId())) {
                request.put("value", getModuleId());
                request.stopBroadcast();
            }
        }
    }

    static class SyncModule extends ChildModule {
        SyncModule(AtomModule parent) {
            super(parent);
        }

        @Override
        protected String getModuleId() {
            return "Sync";
        }
    }

    static class QuestionnaireModule extends ChildModule {
        QuestionnaireModule(AtomModule parent) {
            super(parent);
        }

        @Override
        protected String getModuleId() {
            return "Questionnaire";
        }
    }

    static class RootModule extends AppModule {
        RootModule() {
            super(false);
        }

        @Override
        protected String getModuleId() {
            return "Root";
        }

        @Override
        protected void initModule() {
            setupConfig("Root.settings.a", ModuleRunnerConfig.MODE_SETTINGS, new ModuleRunnerConfig("a", "A", new Intent("a")));
            setupConfig("Root.settings.b", ModuleRunnerConfig.MODE_SETTINGS, new ModuleRunnerConfig("b", "B", new Intent("b")));
        }

        @Override
        protected ModuleRunnerConfig getHomeRunner() {
            // Anonymous subclass that supplies its intent from prepareIntent; the launcher test
            // reads the action "home" back through getRunnerIntent.
            return new ModuleRunnerConfig("Home") {
                @Override
                protected Intent prepareIntent() {
                    return new Intent("home");
                }
            };
        }

        @Override
        protected void handleRequest(ModuleRequest request) {
            // The root logs but never answers, so the request goes on to the children.
            sLog.add("Root asked " + request.getRequestId());
        }
    }

    /**
     * The bootstrapper has to be set before loadModule, because the tests expect the children and
     * handlers to exist as soon as loadModule returns.
     */
    private ModuleManager bootstrap() {
        sLog.clear();
        ModuleManager manager = new ModuleManager();
        RootModule root = new RootModule();
        root.setBootstrap(new ModuleBootstrapper() {
            @Override
            public void bootstrap(AtomModule module, ModuleManager m) {
                module.appendModule(new SyncModule(module));
                module.appendModule(new QuestionnaireModule(module));
                // The subscribe methods are spelled subscrybe and unsubscrybe in this API.
                m.subscrybe(new Handler("Synchronization"));
                m.subscrybe(new Handler("Login.AfterLogin"));
            }
        });
        manager.loadModule(root);
        return manager;
    }

    @Test
    public void bootstrapRegistersTheRootAndAppendsTheChildrenToTheTree() {
        ModuleManager manager = bootstrap();

        assertTrue(manager.hasModule("Root"));
        // Children are reachable through the tree, but only the root is registered.
        assertFalse(manager.hasModule("Sync"));
        assertEquals("Sync", manager.getModule("Sync").getModuleId());
        // The root is also what getLauncherModule returns.
        assertSame(manager.getLauncherModule(), manager.getModule("Root"));
    }

    @Test
    public void eventsReachHandlersWhoseNameIsAPrefixOfTheEvent() {
        ModuleManager manager = bootstrap();

        ModuleEvent finished = new ModuleEvent("Synchronization.UsualSyncFinished");
        finished.put("db", "main");
        manager.notifyEvent(finished);
        // "Login.BeforeLogin" starts with neither "Synchronization" nor "Login.AfterLogin", so it
        // reaches no handler and adds nothing to the log.
        manager.notifyEvent(new ModuleEvent("Login.BeforeLogin"));
        manager.notifyEvent(new ModuleEvent("Login.AfterLogin"));

        assertEquals(2, sLog.size());
        assertEquals("Synchronization <- Synchronization.UsualSyncFinished main", sLog.get(0));
        assertEquals("Login.AfterLogin <- Login.AfterLogin null", sLog.get(1));
        // The event's values are cleared once every handler has run.
        assertFalse(finished.containsKey("db"));
    }

    @Test
    public void unsubscribedHandlerHearsNothingWhileOthersStillDo() {
        ModuleManager manager = bootstrap();
        Handler login = new Handler("Login");
        // Unsubscribes with a new Handler instance, not the one bootstrap() subscribed; the single
        // log entry afterwards shows removal is expected to match a handler of the same class and
        // event name.
        manager.unsubscrybe(new Handler("Login.AfterLogin"));
        manager.subscrybe(login);

        manager.notifyEvent(new ModuleEvent("Login.AfterLogin"));
        assertEquals(1, sLog.size());
        assertTrue(sLog.get(0).startsWith("Login <- "));

        manager.unsubscrybe(login);
        // An event whose id equals the subscribed name exactly still counts as a prefix match.
        manager.notifyEvent(new ModuleEvent("Synchronization"));
        assertEquals(2, sLog.size());
        assertTrue(sLog.get(1).startsWith("Synchronization <- "));
    }

    @Test
    public void handlersOfDifferentClassesOnOneEventBothHearIt() {
        ModuleManager manager = bootstrap();
        // The anonymous subclass differs in class from Handler, so it is kept beside the one of
        // the same event name and both log the event, giving two entries.
        manager.subscrybe(new Handler("Login.AfterLogin") { });

        manager.notifyEvent(new ModuleEvent("Login.AfterLogin"));
        assertEquals(2, sLog.size());
    }

    @Test
    public void requestWalksTheTreeUntilAModuleAnswers() {
        ModuleManager manager = bootstrap();

        ModuleRequest request = new ModuleRequest("Sync.getValue");
        manager.sendRequest(request);

        assertTrue(request.hasResponse());
        assertEquals("Sync", request.getString("value"));
        assertEquals("Root asked Sync.getValue", sLog.get(0));
        // The last appended child is visited first; Sync stops the walk.
        assertEquals("Questionnaire asked Sync.getValue", sLog.get(1));
        assertEquals("Sync asked Sync.getValue", sLog.get(2));
        assertEquals(3, sLog.size());

        // With false the request is expected to stay at the root, which never answers, so no
        // response comes back.
        ModuleRequest rootOnly = new ModuleRequest("Sync.getValue", false);
        manager.sendRequest(rootOnly);
        assertFalse(rootOnly.hasResponse());
    }

    @Test
    public void runnerConfigsComeFromTheInitializedTree() {
        ModuleManager manager = bootstrap();

        // The launcher mode yields only the root's home runner.
        List<ModuleRunnerConfig> launchers = manager.getSpecificConfigs(ModuleRunnerConfig.MODE_LAUNCHER, false, false);
        assertEquals(1, launchers.size());
        assertEquals("home", launchers.get(0).getRunnerIntent().getAction());

        // Settings of the root and, once each, of every child.
        List<String> keys = new ArrayList<>();
        for (ModuleRunnerConfig config : manager.getSpecificConfigs(ModuleRunnerConfig.MODE_SETTINGS, true, true))
            keys.add(config.getKey());
        assertEquals(4, keys.size());
        assertTrue(keys.containsAll(java.util.Arrays.asList("a", "b", "Sync.settings", "Questionnaire.settings")));
        // An unknown key gives null rather than an exception.
        assertNull(manager.getSpecificConfig("unknown"));
    }

    @Test
    public void staticChannelsDeliverOnThePostingThreadUntilUnsubscribed() throws Exception {
        List<String> received = new ArrayList<>();
        androidx.lifecycle.Observer<String> observer = received::add;
        ModuleManager.AddDB.DbRegistration.subscribe(observer);
        try {
            // Posts from another thread and then joins it; the value is expected in the list as
            // soon as join returns, with no main-looper step in between.
            Thread poster = new Thread(() -> ModuleManager.AddDB.DbRegistration.post("main"));
            poster.start();
            poster.join();
            assertEquals(java.util.Collections.singletonList("main"), received);
        } finally {
            ModuleManager.AddDB.DbRegistration.unsubscribe(observer);
        }
        // After unsubscribe a further post must not reach the observer, so the count stays at one.
        ModuleManager.AddDB.DbRegistration.post("other");
        assertEquals(1, received.size());

        List<ModuleManager.AddDB.SecureConfig> configs = new ArrayList<>();
        androidx.lifecycle.Observer<ModuleManager.AddDB.SecureConfig> configObserver = configs::add;
        ModuleManager.AddDB.SecureConfig.subscribe(configObserver);
        // SecureConfig carries a database name and a password value, and the observer receives
        // both in one object.
        ModuleManager.AddDB.SecureConfig.post("main", 2);
        ModuleManager.AddDB.SecureConfig.unsubscribe(configObserver);
        assertEquals("main", configs.get(0).getDbName());
        assertEquals(2, configs.get(0).getSecurePassword());
    }
}
