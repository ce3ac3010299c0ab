package com.telrevan.filetransfer.sharefiles.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.d_2;
import c.f_2;

import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.media.AlbumQuery;
import com.telrevan.filetransfer.sharefiles.model.Album;
import com.telrevan.filetransfer.sharefiles.util.FileEntry;

import d.b.a.b_2;
import d.b.a.c_2;
import d.b.a.p.a_2;
import d.b.a.r.h;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Two-column grid of albums. Tapping a card posts a FileEntry built from the album's info size,
 * name and path, in that constructor order.
 */
public class CategoryGridFragment extends Fragment {

    private LinearLayout emptyView;
    public a_2 adapter;
    public b_2 wrapperAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);

        emptyView = view.findViewById(R.id.empty_view);
        // Visible from the start, so the screen reads as empty until loadCallback runs and hides
        // it for a non-empty result.
        emptyView.setVisibility(View.VISIBLE);

        adapter = new a_2();
        wrapperAdapter = b_2.Z(adapter);
        RecyclerView.ItemDecoration itemDecoration;
        RecyclerView.LayoutManager layoutManager;

        layoutManager = new GridLayoutManager(h(), 2);
        int spacing = h().getResources().getDimensionPixelSize(R.dimen.spacing_card_album_grid);
        itemDecoration = new CategorySpacingDecoration(spacing);

        recyclerView.h(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrapperAdapter);

        // A zero-size result leaves emptyView showing.
        loadCategories().f(loadCallback, f_2.i);

        wrapperAdapter.b0(new h<Album>() {
            @Override
            public boolean a(View v, c_2<Album> adapter, Album item, int position) {
                org.greenrobot.eventbus.c_2.c().k(new FileEntry(item.info.size, item.info.name, item.info.path));
                return true;
            }
        });
        return view;
    }

    private d_2<List<Album>, Void> loadCallback = new d_2<List<Album>, Void>() {
        @Override
        public Void a(f_2<List<Album>> task) {
            // Clearing first makes every load a full replacement rather than an append.
            adapter.l();
            adapter.j(task.i());
            emptyView.setVisibility(task.i().size() > 0 ? View.GONE : View.VISIBLE);
            return null;
        }
    };

    public f_2<List<Album>> loadCategories() {
        return f_2.d(new Callable<List<Album>>() {
            @Override
            public List<Album> call() {
                return AlbumQuery.loadAlbums(h());
            }
        });
    }


    public class CategorySpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public CategorySpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        /**
         * Every side gets the full spacing, so neighbouring cards end up two spacings apart while
         * the outer border gets one. With 8 px, that is 16 px between cards and 8 px at the edge.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.top = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;
        }
    }

}
