package com.github.nitrico.lastadapter;

import android.databinding.DataBindingUtil;
import android.databinding.ObservableList;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for LastAdapter (not served): a RecyclerView adapter over an ObservableList that
 * inflates each item's layout with data binding, sets the item under the given variable id and
 * follows the list's changes while attached.
 */
public class LastAdapter extends RecyclerView.Adapter<Holder<ViewDataBinding>> {

    private final ObservableList mList;
    private final int mVariable;
    private final Map<Class, BaseType> mClassTypes = new HashMap<>();
    private final SparseArray<BaseType> mLayoutTypes = new SparseArray<>();
    private TypeHandler mHandler;

    private final ObservableList.OnListChangedCallback mCallback = new ObservableList.OnListChangedCallback() {
        @Override
        public void onChanged(ObservableList sender) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(ObservableList sender, int start, int count) {
            notifyItemRangeChanged(start, count);
        }

        @Override
        public void onItemRangeInserted(ObservableList sender, int start, int count) {
            notifyItemRangeInserted(start, count);
        }

        @Override
        public void onItemRangeMoved(ObservableList sender, int from, int to, int count) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(ObservableList sender, int start, int count) {
            notifyItemRangeRemoved(start, count);
        }
    };

    public LastAdapter(ObservableList list, int variable) {
        mList = list;
        mVariable = variable;
    }

    public LastAdapter handler(TypeHandler handler) {
        mHandler = handler;
        return this;
    }

    public LastAdapter map(Class clazz, int layout) {
        mClassTypes.put(clazz, new BaseType(layout));
        return this;
    }

    public LastAdapter into(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
        return this;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = mList.get(position);
        BaseType type = mHandler != null ? mHandler.getItemType(item, position) : null;
        // With no handler type and no class mapping for the item, type stays null and the next
        // line ends in a NullPointerException; LastAdapter itself throws a RuntimeException naming
        // the position and the item's class.
        if (type == null) {
            type = mClassTypes.get(item.getClass());
        }
        mLayoutTypes.put(type.mLayout, type);
        return type.mLayout;
    }

    @Override
    public Holder<ViewDataBinding> onCreateViewHolder(ViewGroup parent, int viewType) {
        Holder<ViewDataBinding> holder = new Holder<>(DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()), viewType, parent, false));
        BaseType type = mLayoutTypes.get(viewType);
        if (type instanceof ItemType) {
            ((ItemType) type).onCreate(holder);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder<ViewDataBinding> holder, int position) {
        holder.getBinding().setVariable(mVariable, mList.get(position));
        holder.getBinding().executePendingBindings();
        BaseType type = mLayoutTypes.get(holder.getItemViewType());
        if (type instanceof ItemType) {
            ((ItemType) type).onBind(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mList.addOnListChangedCallback(mCallback);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        mList.removeOnListChangedCallback(mCallback);
    }
}
