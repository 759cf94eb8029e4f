/*
 * Lays out ItemModel scenes two per list row, with a create button on the last row. setAdapterList
 * stores the list and computes the row count. getView maps row p to items 2p and 2p+1, fills the
 * two ModelItemView halves, and gives each half its item index and the shared callback.
 * isDeleteModel decides whether the halves show their delete buttons. Because row is only set in
 * setAdapterList, the list stays empty until that method has been called.
 */
package yang.edward.bluetoothleex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import yang.edward.bluetoothleex.R;
import yang.edward.bluetoothleex.bean.ItemModel;
import yang.edward.bluetoothleex.custom_view.ModelItemView;

public class ModelListAdapter extends BaseAdapter {

    /**
     * Row count, written only by setAdapterList and returned by getCount.
     */
    int row; //列表行数
    Context contxt;
    List<ItemModel> beanList;
    /**
     * Handed to both halves of every row on each bind.
     */
    public ModelItemView.ModelItemInterface callback; //按钮回调
    LayoutInflater layoutInflater;
    /**
     * Called by the last row's create button; while it is null, clicks do nothing.
     */
    public ModelListInterface createCallback; //创建情景回调
    //标记模式是“运行情景”还是“删除情景”
    public boolean isDeleteModel = false;

    public ModelListAdapter(Context _contxt, List<ItemModel> list) {
        this.contxt = _contxt;
        layoutInflater = LayoutInflater.from(this.contxt);
        this.beanList = list;
    }

    /**
     * 设置列表
     *
     * @param _list
     */
    public void setAdapterList(List<ItemModel> _list) {
        this.beanList = _list;
        // Rounds size/2 up: 5 items give 3 rows, 4 items give 2.
        this.row = this.beanList.size() % 2 == 0 ? this.beanList.size() / 2 : this.beanList.size() / 2 + 1;
    }

    @Override
    public int getCount() {
        return row;
    }

    @Override
    public Object getItem(int position) {
        return beanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ModelListHolder holder;
        if (convertView == null) {
            holder = new ModelListHolder();
            convertView = layoutInflater.inflate(R.layout.list_model_item, null);

            holder.itemModelCenterTxtView = convertView.findViewById(R.id.itemModelCenterTxtView);
            holder.leftView = convertView.findViewById(R.id.list_model_item_leftView);
            holder.rightView = convertView.findViewById(R.id.list_model_item_rightView);
            holder.list_model_createModelBtn = convertView.findViewById(R.id.list_model_createModelBtn);
            // Attached once at inflate time, but it reads createCallback when clicked, so a
            // callback set later still takes effect.
            holder.list_model_createModelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != createCallback) {
                        createCallback.onCreateModelMethod();
                    }
                }
            });
            holder.model_item_line0 = convertView.findViewById(R.id.model_item_line0);
            holder.model_item_line1 = convertView.findViewById(R.id.model_item_line1);
            holder.model_item_line2 = convertView.findViewById(R.id.model_item_line2);

            convertView.setTag(holder);

        } else {
            holder = (ModelListHolder) convertView.getTag();
        }

        // Row p covers items 2p and 2p+1, e.g. row 2 covers items 4 and 5.
        int leftIndex = position * 2; //左边view对应的数据索引
        int rightIndex = leftIndex + 1; //右边view对应的数据索引

        //配置每个item中的子view
        if (position == row - 1) { //最后一行
            // On the last row the divider lines take the empty color and the create button is
            // shown.
            holder.model_item_line0.setBackgroundResource(R.color.empty);
            holder.model_item_line1.setBackgroundResource(R.color.empty);
            holder.model_item_line2.setBackgroundResource(R.color.empty);
            // The test is rightIndex == size - 1; when it fails, the last row shows only the
            // create button and hides both halves.
            if (rightIndex == beanList.size() - 1) { //此行只有一个情景
                ItemModel leftItemBean = beanList.get(leftIndex);
                holder.leftView.setItemData(leftItemBean);

                holder.itemModelCenterTxtView.setText(">");

                holder.leftView.setVisibility(View.VISIBLE);
                holder.rightView.setVisibility(View.GONE);
                holder.list_model_createModelBtn.setVisibility(View.VISIBLE);
            } else { //此行全空
                holder.list_model_createModelBtn.setVisibility(View.VISIBLE);
                holder.rightView.setVisibility(View.GONE);
                holder.leftView.setVisibility(View.GONE);
                holder.itemModelCenterTxtView.setText("");
            }
        } else { //普通行
            // Ordinary rows read both indices, and they reset visibility, divider color and the
            // create button, because a recycled view may have been a last row.
            ItemModel leftItemBean = beanList.get(leftIndex);
            ItemModel rightItemBean = beanList.get(rightIndex);
            holder.leftView.setItemData(leftItemBean);
            holder.rightView.setItemData(rightItemBean);

            holder.itemModelCenterTxtView.setText(">");
            holder.leftView.setVisibility(View.VISIBLE);
            holder.rightView.setVisibility(View.VISIBLE);

            holder.model_item_line0.setBackgroundResource(R.color.white);
            holder.model_item_line1.setBackgroundResource(R.color.white);
            holder.model_item_line2.setBackgroundResource(R.color.white);

            holder.list_model_createModelBtn.setVisibility(View.GONE);
        }

        // Indices and callback are reassigned on every bind because recycled halves previously
        // held other items.
        holder.leftView.viewTag = leftIndex;
        holder.rightView.viewTag = rightIndex;
        holder.leftView.callback = callback;
        holder.rightView.callback = callback;

        //判断模式，根据模式配置view的状态
        if (isDeleteModel) {
            // Delete buttons follow isDeleteModel; after the flag changes, visible rows change
            // only once they are rebound, e.g. by notifyDataSetChanged.
            holder.leftView.view_model_deleteBtn.setVisibility(View.VISIBLE);
            holder.rightView.view_model_deleteBtn.setVisibility(View.VISIBLE);
        } else {
            holder.leftView.view_model_deleteBtn.setVisibility(View.GONE);
            holder.rightView.view_model_deleteBtn.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class ModelListHolder {
        public TextView itemModelCenterTxtView;
        public ModelItemView leftView;
        public ModelItemView rightView;
        public Button list_model_createModelBtn;
        public TextView model_item_line0, model_item_line1, model_item_line2;
    }

    /**
     * Lets the host respond to the create button on the last row.
     */
    public interface ModelListInterface {
        /**
         * 创建按钮的回调
         */
        void onCreateModelMethod();
    }
}
