// Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseQuickAdapter (com.chad.library.adapter.base);
// the registry serves only the 3.x API, which moved these members. One layout per item, bound by
// convert(); item clicks; a load-more footer whose listener runs when the end of the list binds.
package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /** View type of the load-more footer. */
    public static final int LOADING_VIEW = 0x00000222;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    protected int mLayoutResId;
    protected List<T> mData;

    private OnItemClickListener onItemClickListener;
    private RequestLoadMoreListener requestLoadMoreListener;
    private LoadMoreView loadMoreView;
    private RecyclerView recyclerView;
    /** Load-more is on once a listener is set. */
    private boolean loadMoreEnable = false;
    /** False after loadMoreEnd(): no further page is asked for until new data is set. */
    private boolean nextLoadEnable = false;
    /** True from a request until loadMoreComplete() or loadMoreEnd(). */
    private boolean loading = false;
    private int loadMoreStatus = LoadMoreView.STATUS_DEFAULT;

    public BaseQuickAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
        this.mLayoutResId = layoutResId;
        // A copy, so rows can be added and cleared whatever list the caller gave.
        this.mData = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
    }

    public BaseQuickAdapter(@LayoutRes int layoutResId) {
        this(layoutResId, null);
    }

    public BaseQuickAdapter(@Nullable List<T> data) {
        this(0, data);
    }

    /** Binds one item to its row. */
    protected abstract void convert(K helper, T item);

    @NonNull
    public List<T> getData() {
        return mData;
    }

    /** The item at this position, or null outside the data. */
    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /** Replaces the rows and lets load-more ask for pages again. */
    public void setNewData(@Nullable List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
        if (requestLoadMoreListener != null) {
            loadMoreEnable = true;
            nextLoadEnable = true;
            loading = false;
            setStatus(LoadMoreView.STATUS_DEFAULT);
        }
        notifyDataSetChanged();
    }

    public void addData(@NonNull Collection<? extends T> newData) {
        int start = mData.size();
        mData.addAll(newData);
        notifyItemRangeInserted(start, newData.size());
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Nullable
    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setLoadMoreView(LoadMoreView loadMoreView) {
        this.loadMoreView = loadMoreView;
        loadMoreView.setLoadMoreStatus(loadMoreStatus);
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        this.requestLoadMoreListener = listener;
        this.loadMoreEnable = true;
        this.nextLoadEnable = true;
        this.loading = false;
    }

    /** The RecyclerView is the one the adapter is (or will be) shown in; requests are posted to it. */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, @Nullable RecyclerView recyclerView) {
        setOnLoadMoreListener(listener);
        if (recyclerView != null) {
            this.recyclerView = recyclerView;
        }
    }

    /** The page asked for has arrived; the next one may be asked for. */
    public void loadMoreComplete() {
        if (!loadMoreEnable) {
            return;
        }
        loading = false;
        nextLoadEnable = true;
        setStatus(LoadMoreView.STATUS_DEFAULT);
        notifyFooterChanged();
    }

    /** The page asked for did not arrive: the footer shows its failed view, and a tap on it asks again. */
    public void loadMoreFail() {
        if (!loadMoreEnable) {
            return;
        }
        loading = false;
        setStatus(LoadMoreView.STATUS_FAIL);
        notifyFooterChanged();
    }

    /** There are no more pages: the footer shows its end view. */
    public void loadMoreEnd() {
        if (!loadMoreEnable) {
            return;
        }
        boolean hadFooter = getLoadMoreViewCount() == 1;
        loading = false;
        nextLoadEnable = false;
        setStatus(LoadMoreView.STATUS_END);
        if (hadFooter && getLoadMoreViewCount() == 0) {
            notifyItemRemoved(mData.size());
        } else {
            notifyFooterChanged();
        }
    }

    private void setStatus(int status) {
        loadMoreStatus = status;
        if (loadMoreView != null) {
            loadMoreView.setLoadMoreStatus(status);
        }
    }

    private void notifyFooterChanged() {
        if (getLoadMoreViewCount() == 1) {
            notifyItemChanged(mData.size());
        }
    }

    /** 1 while a footer row is shown after the data, else 0. */
    private int getLoadMoreViewCount() {
        if (loadMoreView == null || requestLoadMoreListener == null || !loadMoreEnable || mData.isEmpty()) {
            return 0;
        }
        return nextLoadEnable || !loadMoreView.isLoadEndGone() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return mData.size() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= mData.size()) {
            return LOADING_VIEW;
        }
        return 0;
    }

    @NonNull
    @Override
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == LOADING_VIEW) {
            View footer = LayoutInflater.from(parent.getContext()).inflate(loadMoreView.getLayoutId(), parent, false);
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadMoreStatus == LoadMoreView.STATUS_FAIL) {
                        setStatus(LoadMoreView.STATUS_DEFAULT);
                        notifyFooterChanged();
                    }
                }
            });
            return createBaseViewHolder(footer);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false);
        final K holder = createBaseViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION && position < mData.size()) {
                    onItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                }
            }
        });
        return holder;
    }

    /**
     * Wraps a row view in the holder. This makes a plain BaseViewHolder; an adapter whose K is a
     * subclass overrides it.
     */
    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        autoLoadMore(position);
        if (holder.getItemViewType() == LOADING_VIEW) {
            loadMoreView.convert(holder);
        } else {
            convert(holder, mData.get(position));
        }
    }

    /** Asks for the next page once the last row (the last item or the footer) binds. */
    private void autoLoadMore(int position) {
        if (requestLoadMoreListener == null || !loadMoreEnable || !nextLoadEnable || mData.isEmpty()) {
            return;
        }
        if (position < mData.size() - 1 || loadMoreStatus != LoadMoreView.STATUS_DEFAULT || loading) {
            return;
        }
        loading = true;
        setStatus(LoadMoreView.STATUS_LOADING);
        final RequestLoadMoreListener listener = requestLoadMoreListener;
        if (recyclerView != null) {
            // The listener may change the adapter, which RecyclerView forbids while it binds.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadMoreRequested();
                }
            });
        } else {
            listener.onLoadMoreRequested();
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }
}
