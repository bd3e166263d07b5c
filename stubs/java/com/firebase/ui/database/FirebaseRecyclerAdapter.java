// Stand-in for FirebaseUI's FirebaseRecyclerAdapter (the 4-argument constructor): reads the
// query's children once from the database's REST protocol, off the main thread, and binds each,
// mapped to the model class, to a view holder made from the layout.
package com.firebase.ui.database;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.Query;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    private final int modelLayout;
    private final Class<VH> viewHolderClass;
    private List<T> models = new ArrayList<>();

    public FirebaseRecyclerAdapter(final Class<T> modelClass, int modelLayout,
            Class<VH> viewHolderClass, final Query query) {
        this.modelLayout = modelLayout;
        this.viewHolderClass = viewHolderClass;
        final Handler main = new Handler(Looper.getMainLooper());
        // The query is read only once, so later database changes never reach the list. FirebaseUI
        // instead keeps listening to the query and updates items as children are added, changed or
        // removed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<T> read = new ArrayList<>();
                Gson gson = new Gson();
                try (InputStreamReader in = new InputStreamReader(
                        new URL(query.getRestUrl()).openStream(), StandardCharsets.UTF_8)) {
                    JsonElement data = JsonParser.parseReader(in);
                    if (data.isJsonObject()) {
                        for (Map.Entry<String, JsonElement> child : data.getAsJsonObject().entrySet()) {
                            read.add(gson.fromJson(child.getValue(), modelClass));
                        }
                    }
                } catch (Exception e) {
                    Log.w("FirebaseRecyclerAdapter", "reading " + query.getRestUrl() + " failed", e);
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        models = read;
                        notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /** Removes the adapter's database listener; this stand-in reads once and keeps none. */
    public void cleanup() {
    }

    protected abstract void populateViewHolder(VH viewHolder, T model, int position);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(modelLayout, parent, false);
        try {
            return viewHolderClass.getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(viewHolderClass + " needs a public (View) constructor", e);
        }
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        populateViewHolder(viewHolder, models.get(position), position);
    }

    @Override
    public int getItemCount() {
        return models.size();
    }
}
