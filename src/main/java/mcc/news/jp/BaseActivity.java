package mcc.news.jp;

import android.support.v7.app.AppCompatActivity;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class BaseActivity extends AppCompatActivity {

    // A screen that is one list: shows the string array arrayId, taps go to listener.
    protected void setContentList(int arrayId, AdapterView.OnItemClickListener listener) {
        setContentView(R.layout.activity_list);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(arrayId)));
        list.setOnItemClickListener(listener);
    }
}
