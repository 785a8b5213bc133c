/*
 * Builds the app-wide objects once at process start: it initializes Fresco, loads the settings
 * file, then creates the metadata, credential, forum and user session objects that activities
 * reach by casting getApplicationContext(). Every screen relies on these fields being set, which
 * holds because Application.onCreate runs before any activity.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.fling.flirt.casual.dating.hookup.app.R;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumManager;
import com.wellaren.manager.MetadataManager;
import com.wellaren.model.forum.ForumModuleData;
import com.wellaren.service.ApiClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The application: reads the settings file (res/raw/settings.properties) once and creates the
 * managers that the screens share.
 */
public class ApplicationContext extends Application {
    public MetadataManager metadataManager;
    public ForumManager forumManager;
    public CredentialStore credentialStore;
    public UserSession userSession;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        Properties settings = new Properties();
        try {
            InputStream in = getResources().openRawResource(R.raw.settings);
            settings.load(in);
            in.close();
        } catch (IOException e) {
            // A missing or unreadable settings file stops the app at start instead of leaving the
            // managers unbuilt.
            throw new IllegalStateException("Cannot read the settings", e);
        }
        // Order matters: the forum manager needs the module id parsed here and the credential
        // store built next.
        metadataManager = new MetadataManager(settings);
        credentialStore = new CredentialStore(getSharedPreferences("credentials", Context.MODE_PRIVATE));
        forumManager = new ForumManager(settings.getProperty("forum.url"),
                new ForumModuleData(metadataManager.forumModuleId, settings.getProperty("forum.module.name")),
                credentialStore);
        userSession = new UserSession(new ApiClient(settings.getProperty("api.url")));
    }

    /** The screens start activities from this context, outside any activity: in a new task. */
    @Override
    public void startActivity(Intent intent) {
        // Android refuses to start an activity from a non-activity context without this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
    }
}
