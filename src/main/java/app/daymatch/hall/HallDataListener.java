package app.daymatch.hall;

/**
 * 大厅数据改变监听接口
 */
public interface HallDataListener {
	
	/**
	 * 数据发生改变时调用此方法
	 */
	public void onDataChanged();

}
