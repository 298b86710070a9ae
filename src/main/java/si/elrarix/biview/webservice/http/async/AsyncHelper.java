package si.elrarix.biview.webservice.http.async;

import si.elrarix.biview.interfaces.OnServerChangeListener;
import si.elrarix.biview.ui.NewCategory;
import si.elrarix.biview.ui.ProgressButton;

/**
 * Helper class for creating async tasks
 * 
 */
public class AsyncHelper {

	/**
	 * Only the static factory methods below are meant to be used, so instances are never created.
	 */
	private AsyncHelper() {
	}

	/**
	 * create and execute server TestConnection async class
	 * 
	 * @param button
	 * @param host
	 * @param port
	 * @param targetHost
	 * @param isSecure
	 * @return
	 */
	public static TestServerConnectionTask asyncTestServerConnection(ProgressButton button,
			final String host, final String port, final String targetHost, final String ws,
			final String usr, final String pass, final Boolean isSecure) {

		// A null or empty port becomes 80. A non-numeric port also stays 80, because the exception
		// leaves portInt untouched. For example, "8080" gives 8080, while "" and "abc" both give
		// 80.
		int portInt = 80;
		try {
			portInt = port != null && port.length() > 0 ? Integer.parseInt(port) : 80;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		TestServerConnectionTask task = new TestServerConnectionTask(button, host, portInt,
				targetHost, ws, usr, pass, isSecure);
		// The task is already started when it is returned. Callers must not call execute() on it
		// again, because AsyncTask allows only one execution.
		task.execute();
		return task;
	}

	/**
	 * create and execute server SaveToDatabase async class
	 * 
	 * @param button
	 * @param id
	 * @param name
	 * @param host
	 * @param port
	 * @param targetHost
	 * @param isSecure
	 * @param listener
	 * @return
	 */
	public static ServerDatabaseTask asyncSaveServer(ProgressButton button, final long id,
			final String name, final String host, final String port, final String targetHost,
			final String ws, final String usr, final String pass, final boolean isSecure,
			OnServerChangeListener listener) {

		// Same port rule as asyncTestServerConnection: null, empty or non-numeric input gives 80.
		int portInt = 80;
		try {
			portInt = port != null && port.length() > 0 ? Integer.parseInt(port) : 80;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// A negative id means the server has no stored row yet, so it is inserted. An id of zero
		// or more updates that row.
		ServerDatabaseTask.Type type = id < 0 ? ServerDatabaseTask.Type.SAVE : ServerDatabaseTask.Type.UPDATE;
		ServerDatabaseTask task = new ServerDatabaseTask(type, button, id, name, host, portInt,
				targetHost, ws, usr, pass, isSecure, listener);
		task.execute();
		return task;
	}

	/**
	 * create and execute server DeleteFromDatabase async class
	 * 
	 * @param button
	 * @param id
	 * @param listener
	 * @return
	 */
	public static ServerDatabaseTask asyncDeleteServer(ProgressButton button, final long id,
			OnServerChangeListener listener) {
		// Delete only needs the id, so no connection fields are passed and isSecure is false.
		ServerDatabaseTask task = new ServerDatabaseTask(ServerDatabaseTask.Type.DELETE, button,
				id, false, listener);
		task.execute();
		return task;
	}

	/**
	 * create and execute server LoadFromDatabase async class
	 * 
	 * @param button
	 * @param id
	 * @param listener
	 * @return
	 */
	public static ServerDatabaseTask asyncLoadServer(ProgressButton button, final long id,
			OnServerChangeListener listener) {
		ServerDatabaseTask task = new ServerDatabaseTask(ServerDatabaseTask.Type.QUERY, button,
				id, false, listener);
		task.execute();
		return task;
	}

	/**
	 * create and execute category SaveToDatabase async class
	 * 
	 * @param button
	 * @param categoryId
	 * @param name
	 * @param serverId
	 * @param position
	 * @param listener
	 * @return
	 */
	public static CategoryDatabaseTask asyncSaveCategory(ProgressButton button,
			final long categoryId, final String name, final long serverId, final float position,
			NewCategory.OnNewCategoryListener listener) {
		// A negative categoryId means a new category to insert. Zero or more updates the existing
		// row.
		CategoryDatabaseTask.Type type = categoryId < 0 ? CategoryDatabaseTask.Type.SAVE
				: CategoryDatabaseTask.Type.UPDATE;
		CategoryDatabaseTask task = new CategoryDatabaseTask(type, button, categoryId, name,
				serverId, position, listener);
		task.execute();
		return task;
	}

	/**
	 * create and execute category DeleteFromDatabase async class
	 * 
	 * @param button
	 * @param categoryId
	 * @param listener
	 * @return
	 */
	public static CategoryDatabaseTask asyncDeleteCategory(ProgressButton button,
			final long categoryId, NewCategory.OnNewCategoryListener listener) {
		CategoryDatabaseTask task = new CategoryDatabaseTask(CategoryDatabaseTask.Type.DELETE,
				button, categoryId, listener);
		task.execute();
		return task;
	}
}
