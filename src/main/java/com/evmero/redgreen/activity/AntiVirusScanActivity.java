package com.evmero.redgreen.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.adapter.AntiVirusAnimAdapter;
import com.evmero.redgreen.model.Antivirusscan_model;

import java.util.ArrayList;

public class AntiVirusScanActivity extends AppCompatActivity {

    RecyclerView scanList;
    AntiVirusAnimAdapter scanAdapter;
    ArrayList<Antivirusscan_model> scanItems;


    public AntiVirusScanActivity() {
        final Handler handler = new Handler();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.antivirus_scan_activity);

        scanList = (RecyclerView) findViewById(R.id.progressbar_list_new);
        // setHasFixedSize(true) tells RecyclerView that adapter changes won't alter its own size,
        // so it can skip relayout of itself.
        scanList.setHasFixedSize(true);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        scanList.setLayoutManager(manager);

        // These are four fixed rows, shown in insertion order, and every row uses app id "1". The
        // list is passed to the adapter as is.
        scanItems = new ArrayList<>();
        Antivirusscan_model apppriv = new Antivirusscan_model();
        apppriv.setAppid("1");
        apppriv.setAntivirustext("App Privacy");
        scanItems.add(apppriv);

        Antivirusscan_model clipboardpriv = new Antivirusscan_model();
        clipboardpriv.setAppid("1");
        clipboardpriv.setAntivirustext("Clip Board Privacy");
        scanItems.add(clipboardpriv);

        Antivirusscan_model browse = new Antivirusscan_model();
        browse.setAppid("1");
        browse.setAntivirustext("Browser History");
        scanItems.add(browse);

        Antivirusscan_model scan = new Antivirusscan_model();
        scan.setAppid("1");
        scan.setAntivirustext("Virus Scan");
        scanItems.add(scan);




        scanAdapter = new AntiVirusAnimAdapter(this,scanItems);
        scanList.setAdapter(scanAdapter);

        RelativeLayout parent = (RelativeLayout) findViewById(R.id.parent);

    }
}
