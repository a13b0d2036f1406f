/*
 * Shows one app's messages as a paged list and wires the buttons that add, pick or clear messages.
 * onCreate seeds the view model's query with the selected app ID, and onCreateView builds the
 * adapter. onViewCreated starts observeMessages, which feeds each PagingData into the adapter
 * after dropping rows whose timestamp is in removedTimestamps. setSelectedAppId swaps the query
 * and re-observes. removeMessage hides a row and reloads.
 */
package app.chat.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.CombinedLoadStates;
import androidx.paging.LoadState;
import androidx.paging.PagingData;
import androidx.paging.PagingDataAdapter;
import androidx.paging.PagingDataTransforms;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.FragmentVoiceBinding;
import app.binding.MsgLeftItemBinding;
import app.binding.MsgRightItemBinding;
import app.binding.RightImageMessageItemBinding;
import app.message.Message;
import app.util.SharedPrefs;
import app.util.TimeFormat;

import com.bumptech.glide.Glide;
import com.dalrifen.hellochat.MainActivity;
import com.dalrifen.hellochat.applist.AppListActivity;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import kotlin.Unit;

/**
 * The chat tab: the chosen app's stored messages, newest first, and the buttons that add to them.
 */
public class VoiceFragment extends Fragment {
    public FragmentVoiceBinding binding;
    public MessageViewModel viewModel;
    public MessageAdapter adapter;
    public LiveData<PagingData<Message>> messages;
    /**
     * Read from SharedPrefs when the fragment object is created; setSelectedAppId overwrites it.
     */
    public String selectedAppId = SharedPrefs.getMyAppId();
    /**
     * Timestamps of the rows removeMessage took off the list; they stay off until the app restarts.
     */
    public final Set<Long> removedTimestamps = new HashSet<>();

    /**
     * Before onCreate has made the view model, only the field changes, and onCreate later pushes
     * it into the query. Once a view exists, the label and message source are renewed too.
     */
    public void setSelectedAppId(String appId) {
        selectedAppId = appId;
        if (null == viewModel)
            return;

        viewModel.getQuery().setValue(appId);
        if (null != binding) {
            binding.appEntrance.setText(SharedPrefs.getMyAppName());
            observeMessages();
        }
    }

    /**
     * Every row with this timestamp is hidden, so two messages sharing one timestamp both
     * disappear. A null timestamp hides nothing but still reloads.
     */
    public void removeMessage(Long timestamp) {
        if (null != timestamp)
            removedTimestamps.add(timestamp);
        refreshList();
    }

    public void refreshList() {
        // adapter is null between onDestroyView and the next onCreateView, so a refresh then does
        // nothing.
        if (null != adapter)
            adapter.refresh();
    }

    public final void observeMessages() {
        // getViewLifecycleOwner throws when there is no view, so this runs only from onViewCreated
        // or while binding is set.
        var owner = getViewLifecycleOwner();
        // Removing the previous LiveData's observers stops two sources from submitting to the same
        // adapter after the query changes.
        if (null != messages)
            messages.removeObservers(owner);

        messages = FlowLiveDataConversions.asLiveData(viewModel.getMessages());
        // The filter runs on the calling thread through Runnable::run. It reads removedTimestamps
        // as each page is filtered, so a newly added timestamp takes effect on the next refresh.
        messages.observe(owner, data -> adapter.submitData(owner.getLifecycle(),
                PagingDataTransforms.filter(data, Runnable::run, m -> !removedTimestamps.contains(m.getTimestamp()))));
    }

    /**
     * Returns Unit because the listener is a Kotlin function. The empty view changes only after a
     * refresh finishes, so it never flashes during loading, and it counts the rows left after
     * filtering.
     */
    private Unit onLoadStates(CombinedLoadStates states) {
        if (null != binding && states.getRefresh() instanceof LoadState.NotLoading)
            binding.empty.setVisibility(0 == adapter.getItemCount() ? View.VISIBLE : View.GONE);
        return Unit.INSTANCE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(MessageViewModel.class);
        viewModel.getQuery().setValue(selectedAppId);
        viewModel.registerPickers(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentVoiceBinding.inflate(inflater, container, false);
        var view = binding.getRoot();

        binding.appEntrance.setText(SharedPrefs.getMyAppName());
        binding.appEntrance.setOnClickListener(this::onAppEntranceClick);
        binding.llText.setOnClickListener(this::onTextClick);
        binding.llImage.setOnClickListener(v -> viewModel.getImagePicker().launch(Unit.INSTANCE));
        binding.llTakePhoto.setOnClickListener(v -> viewModel.getCapturePicker().launch(Unit.INSTANCE));
        binding.llClear.setOnClickListener(v -> viewModel.clearMessages());

        adapter = new MessageAdapter();
        adapter.addLoadStateListener(this::onLoadStates);
        // reverseLayout true puts adapter position 0 at the bottom, so the first item of the paged
        // data sits nearest the bottom edge.
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, true));
        binding.recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        observeMessages();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing messages makes the next observeMessages skip removing observers from a
        // lifecycle owner that is already gone.
        binding = null;
        adapter = null;
        messages = null;
    }

    private void onAppEntranceClick(View v) {
        startActivity(new Intent(requireContext(), AppListActivity.class));
    }

    private void onTextClick(View v) {
        var activity = getActivity();
        // The text input dialog belongs to MainActivity, so under any other host the click does
        // nothing.
        if (activity instanceof MainActivity)
            ((MainActivity) activity).showInputDialog();
    }

    public static final DiffUtil.ItemCallback<Message> DIFF = new DiffUtil.ItemCallback<>() {
        @Override
        public boolean areItemsTheSame(@NonNull Message oldItem, @NonNull Message newItem) {
            // Rows match by message ID; Objects.equals also counts two null IDs as the same row.
            return Objects.equals(oldItem.getMessageId(), newItem.getMessageId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull Message oldItem, @NonNull Message newItem) {
            return oldItem.equals(newItem);
        }
    };

    public static class MessageHolder extends RecyclerView.ViewHolder {
        public final Object itemBinding;

        public MessageHolder(View root, Object itemBinding) {
            super(root);
            this.itemBinding = itemBinding;
        }
    }

    /**
     * View types: 0 the user's text (right), 1 a reply (left), 2 an image (right).
     */
    public class MessageAdapter extends PagingDataAdapter<Message, MessageHolder> {
        public MessageAdapter() {
            super(DIFF);
        }

        @Override
        public int getItemViewType(int position) {
            // For example, type 1 gives 2 whether or not the user sent it. Type 0 gives 0 for the
            // user's own message and 1 otherwise. A null placeholder is drawn as a reply row.
            var message = getItem(position);
            if (null == message)
                return 1;
            if (1 == message.getType())
                return 2;
            return message.isSelfMessage() ? 0 : 1;
        }

        @NonNull
        @Override
        public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            var inflater = LayoutInflater.from(parent.getContext());
            if (0 == viewType) {
                var right = MsgRightItemBinding.inflate(inflater, parent, false);
                return new MessageHolder(right.getRoot(), right);
            }
            if (2 == viewType) {
                var image = RightImageMessageItemBinding.inflate(inflater, parent, false);
                return new MessageHolder(image.getRoot(), image);
            }
            // Any viewType other than 0 and 2 falls through to the reply row.
            var left = MsgLeftItemBinding.inflate(inflater, parent, false);
            return new MessageHolder(left.getRoot(), left);
        }

        @Override
        public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
            var message = getItem(position);
            if (null == message)
                return;

            var content = null == message.getContent() ? "" : message.getContent();
            // The time shows as month-day hour:minute, without a year.
            var time = TimeFormat.formatDate(message.getTimestamp(), "MM-dd HH:mm");
            if (holder.itemBinding instanceof RightImageMessageItemBinding imageBinding) {
                // Image rows show only the picture loaded from the stored URI; no text or time is
                // set on them.
                Glide.with(imageBinding.image).load(Uri.parse(message.getImageUri())).into(imageBinding.image);
            } else if (holder.itemBinding instanceof MsgRightItemBinding rightBinding) {
                rightBinding.itemContent.setTextWithoutAnimation(content);
                rightBinding.itemTs.setText(time);
            } else {
                var leftBinding = (MsgLeftItemBinding) holder.itemBinding;
                leftBinding.itemContent.setTextWithoutAnimation(content);
                leftBinding.itemTs.setText(time);
                // The loading indicator shows while a reply's content is null or empty, and hides
                // once text arrives.
                leftBinding.itemLoading.setVisibility(TextUtils.isEmpty(content) ? View.VISIBLE : View.GONE);
            }
        }
    }
}
