/*
 * Binds a list of BLE scan results to rows showing each device's name and a status label. The
 * label reads "已连接" only for the result whose address equals the static YNBleTools.MAC; every
 * other row's label is blank. Rows are recycled through a view holder stored as the row's tag.
 */
package yang.edward.bluetoothleex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.inuker.bluetooth.library.search.SearchResult;

import java.util.List;

import yang.edward.bluetoothleex.R;
import yang.edward.bluetoothleex.yntools.YNBleTools;

public class DeviceListAdapter extends BaseAdapter {

    Context contxt;
    LayoutInflater mInflater;
    List<SearchResult> beanList;

    public DeviceListAdapter(Context _contxt, List<SearchResult> list, String deviceMac) {
        this.contxt = _contxt;
        this.beanList = list;
        this.mInflater = LayoutInflater.from(contxt);
    }

    /**
     * 设置列表
     * @param _list
     */
    public void setAdapterList(List<SearchResult> _list) {
        // Only swaps the reference; the caller must call notifyDataSetChanged to refresh.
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final SearchResult bean = beanList.get(position);
        DeviceListHolder holder;
        // A new row is inflated and its two labels are cached in a holder; a recycled row reuses
        // its holder from the tag.
        if (convertView == null) {
            holder = new DeviceListHolder();
            convertView = mInflater.inflate(R.layout.list_device_item, null);
            holder.deviceNameTxt = convertView.findViewById(R.id.device_list_nameTxt);
            holder.deviceStatusTxt = convertView.findViewById(R.id.device_list_statusTxt);
            convertView.setTag(holder);

        } else {
            holder = (DeviceListHolder) convertView.getTag();
        }

        holder.deviceNameTxt.setText(bean.getName());

        // MAC is checked for null before equals, and it is compared on every bind, so a refresh
        // after MAC changes moves the label.
        if (YNBleTools.MAC != null && YNBleTools.MAC.equals(bean.getAddress())) {
            holder.deviceStatusTxt.setText("已连接");
        }else {
            // The label is cleared explicitly because a recycled row may still show the connected
            // text.
            holder.deviceStatusTxt.setText("");
        }

        return convertView;
    }

    public class DeviceListHolder {
        public TextView deviceNameTxt;
        public TextView deviceStatusTxt;
    }
}
