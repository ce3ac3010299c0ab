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
import com.telrevan.filetransfer.sharefiles.media.ArtistQuery;
import com.telrevan.filetransfer.sharefiles.model.Artist;
import com.telrevan.filetransfer.sharefiles.util.ArtistInfo;

import d.b.a.b_2;
import d.b.a.c_2;
import d.b.a.p.a_2;
import d.b.a.r.h;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Two-column grid of artists, with the same load and empty-view rules as the album grid.
 */
public class CategoryListFragment extends Fragment {

    private LinearLayout emptyView;
    public a_2 adapter;
    public b_2 wrapperAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);

        emptyView = view.findViewById(R.id.empty_view);
        // Visible until loadCallback sees a non-empty list, so an empty result needs no extra
        // handling.
        emptyView.setVisibility(View.VISIBLE);

        adapter = new a_2();
        wrapperAdapter = b_2.Z(adapter);

        recyclerView.setLayoutManager(new GridLayoutManager(h(), 2));
        int spacing = h().getResources().getDimensionPixelSize(R.dimen.spacing_card_album_grid);
        recyclerView.h(new ItemSpacingDecoration(spacing));
        recyclerView.setAdapter(wrapperAdapter);

        loadItems().f(loadCallback, f_2.i);
        wrapperAdapter.b0(new h<Artist>() {
            @Override
            public boolean a(View v, c_2<Artist> adapter, Artist item, int position) {
                // The ArtistInfo arguments are id, title, folder, count in this order; swapping
                // two of the same type would compile silently.
                org.greenrobot.eventbus.c_2.c().k(new ArtistInfo(item.info.id, item.info.title, item.info.folder, item.info.count));
                return true;
            }
        });
        return view;
    }

    private d_2<List<Artist>, Void> loadCallback = new d_2<List<Artist>, Void>() {
        @Override
        public Void a(f_2<List<Artist>> task) {
            // Clear before adding, so a reload replaces the artists instead of duplicating them.
            adapter.l();
            adapter.j(task.i());
            emptyView.setVisibility(task.i().size() > 0 ? View.GONE : View.VISIBLE);
            return null;
        }
    };

    public f_2<List<Artist>> loadItems() {
        return f_2.d(new Callable<List<Artist>>() {
            @Override
            public List<Artist> call() {
                return ArtistQuery.loadArtists(h());
            }
        });
    }


    public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        /**
         * Every side gets the full spacing, so adjacent cards are two spacings apart and the
         * border gets one. With 8 px, that is 16 px between cards and 8 px at the edge.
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
