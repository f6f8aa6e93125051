// Stand-in for android.support.v7.app.ActionBarActivity (removed from appcompat-v7 after 25): it was AppCompatActivity by its old name.
package android.support.v7.app;

public class ActionBarActivity extends AppCompatActivity {}
