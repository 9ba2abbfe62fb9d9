/*
 * Callback with three outcomes of a data load: empty, a list of records, or an error.
 */
package mimelin;

import java.util.List;

public interface PublicInterface {
    void onEmptyData(String reason);
    void onGetDataSuccess(List<PublicBean> list);
    void onGetDataError(String msg);
}
