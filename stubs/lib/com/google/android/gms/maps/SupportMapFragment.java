// Stand-in for Google Maps' SupportMapFragment: no map renderer on this host. An androidx Fragment
// (placed in layouts as <fragment class="...SupportMapFragment">) that shows a plain map view and
// hands its stand-in GoogleMap to each OnMapReadyCallback on the main thread once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<OnMapReadyCallback>();
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapCanvas view = new MapCanvas(inflater.getContext());
        map = new GoogleMap(view);
        deliver();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        deliver();
    }

    private void deliver() {
        if (map == null) {
            return;
        }
        final GoogleMap ready = map;
        for (final OnMapReadyCallback callback : pending) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapReady(ready);
                }
            });
        }
        pending.clear();
    }
}
