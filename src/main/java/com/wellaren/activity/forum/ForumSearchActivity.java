package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** The forum's search screen; its content is not part of this code. */
public final class ForumSearchActivity extends AppCompatActivity {
}
