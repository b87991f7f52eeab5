package tv.tok.visselkobe.ui.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The AppCompat base of the app's activities; its subclasses call only AppCompatActivity's own
 * members through it.
 */
public class BaseActivity extends AppCompatActivity {}
