/*
 * Declares Message storage: insert returning an id, reads by id or appId, a paging source, update,
 * and delete by id.
 */
package app.message;

import androidx.paging.PagingSource;

import java.util.List;

public interface MessageDao {
    long insert(Message message);

    Message getMessageById(long messageId);

    List<Message> getMessagesByAppId(String appId);

    PagingSource<Integer, Message> getPagedMessagesByAppId(String appId);

    void update(Message message);

    void deleteById(long messageId);
}
