/*
 * Feeds a ListView with one row per SetModel, showing its title and a toggle ImageButton, and
 * allows at most one row to be selected at a time. The selected position is kept as a decimal
 * string in currentSelecteIndex, where an empty string means no selection. getView reads that
 * string to set each button's state. The click listener writes it and then calls
 * notifyDataSetChanged, so every visible row is redrawn against the new value. Each button's tag
 * carries its row position, which tells the listener which row was clicked.
 */
package yang.edward.bluetoothleex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import yang.edward.bluetoothleex.R;
import yang.edward.bluetoothleex.bean.SetModel;

public class CreateModelAdapter extends BaseAdapter {

    Context contxt;
    List<SetModel> beanList;
    LayoutInflater layoutInflater;

    /**
     * Holds the selected row as text, e.g. "2", or an empty string for none; a non-empty value
     * must parse as an int because getView passes it to Integer.valueOf.
     */
    public String currentSelecteIndex = "";

    public CreateModelAdapter(Context _contxt, List<SetModel> list) {
        this.contxt = _contxt;
        layoutInflater = LayoutInflater.from(this.contxt);
        this.beanList = list;
    }

    /**
     * 设置列表
     * @param _list
     */
    public void setAdapterList(List<SetModel> _list) {
        // Only swaps the reference; the caller has to call notifyDataSetChanged for the list to
        // redraw.
        this.beanList = _list;
    }

    @Override
    public int getCount() {
        return beanList.size();
    }

    @Override
    public Object getItem(int position) {
        return beanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SetModel bean = beanList.get(position);
        CreateModelHolder holder;
        // A new row is inflated and its child views looked up once, then cached in a holder stored
        // as the view's tag; recycled rows reuse that holder.
        if (convertView == null) {
            holder = new CreateModelHolder();
            convertView = layoutInflater.inflate(R.layout.list_create_model_item, null);
            holder.modelNameTxt = convertView.findViewById(R.id.createModel_nameTxt);
            holder.selecteBtn = convertView.findViewById(R.id.createModel_selecteBtn);
            convertView.setTag(holder);

        } else {
            holder = (CreateModelHolder) convertView.getTag();
        }
        // The tag is rewritten on every bind because a recycled button may have belonged to
        // another position.
        holder.selecteBtn.setTag(position);
        // With currentSelecteIndex "3", only row 3's button is selected; every other row is
        // cleared, including recycled views that were selected before.
        if (currentSelecteIndex.length() != 0) {
            int selecteIndex = Integer.valueOf(currentSelecteIndex);
            if (selecteIndex == position) {
                holder.selecteBtn.setSelected(true);
            } else {
                holder.selecteBtn.setSelected(false);
            }
        } else {
            holder.selecteBtn.setSelected(false);
        }
        holder.modelNameTxt.setText(bean.getTitle());

        holder.selecteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton selecteBtn = (ImageButton) v;
                boolean selecte = !selecteBtn.isSelected();
                selecteBtn.setSelected(selecte);
                // Reads back the position stored as the tag during binding.
                String selecteIndex = String.valueOf((int) selecteBtn.getTag());

                // Selecting a row replaces any earlier selection; deselecting the current row
                // clears it to "".
                if (selecte) {
                    currentSelecteIndex = selecteIndex;
                } else {
                    currentSelecteIndex = "";
                }
                // Rebinds the visible rows so a previously selected button elsewhere is turned
                // off.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    public class CreateModelHolder {
        public TextView modelNameTxt;
        public ImageButton selecteBtn;
    }

    public interface CreateModelInterface{

    }
}
