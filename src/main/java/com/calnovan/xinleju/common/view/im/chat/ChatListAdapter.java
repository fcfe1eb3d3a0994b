/*
 * Binds chat messages to list rows, choosing one of two row layouts by message direction and
 * filling text, photo, voice, video, file or custom content into a reused view holder.
 * setDisplayData supplies the messages and rebuilds a map from message ID to position. IM engine
 * callbacks, registered in the constructor, use that map to patch upload progress or delivery
 * status in place on the UI thread, and fall back to a full reload when the map is stale. Voice
 * rows post playback commands to the activity's background handler, while playMode, playMsgID and
 * the current AnimationDrawable record which row is playing and how its icon should animate.
 * unregistMessageListener undoes the registration done at construction.
 */
package com.calnovan.xinleju.common.view.im.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.imsdk.IMessageMgr;
import com.calnovan.imsdk.XYREIMEngine;
import com.calnovan.imsdk.entity.CustomerMessage;
import com.calnovan.imsdk.entity.FileMessage;
import com.calnovan.imsdk.entity.PhotoMessage;
import com.calnovan.imsdk.entity.TextMessage;
import com.calnovan.imsdk.entity.VideoMessage;
import com.calnovan.imsdk.entity.VoiceMessage;
import com.calnovan.imsdk.exception.XYREIMException;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.AccountRequest;
import com.calnovan.xinleju.business.account.entity.UserInfo;
import com.calnovan.xinleju.business.account.entity.UserInfoResponse;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.view.im.ImUserInfoActivity;
import com.calnovan.xinleju.common.view.im.contacts.ContactsView;
import com.calnovan.xinleju.common.view.im.emoji.EmojiconTextView;
import com.calnovan.xinleju.common.view.im.utils.ImageCache;
import com.calnovan.xinleju.framework.util.DebugLog;
import com.calnovan.xinleju.framework.util.UIUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChatListAdapter extends BaseAdapter
{
    private static final String TAG = ChatListAdapter.class.getSimpleName();
    
    /**
     * View type codes returned by getItemViewType: incoming messages map to TO_MSG (1) and
     * outgoing ones to COME_MSG (0). They must stay within 0..getViewTypeCount()-1, so that
     * ListView recycles a row only into a row of the same layout.
     */
    private final int COME_MSG = 0;
    private final int TO_MSG = 1;
    /**
     * Playback states of the voice player. setPlayMode stores them, and setAnimationIm reads them
     * to decide whether a tap on the same row starts, resumes or pauses.
     */
    public final int PLAY_MODE_STOP = 1;
    public final int PLAY_MODE_PLAYING = 2;
    public final int PLAY_MODE_PAUSE = 3;
    private int playMode = PLAY_MODE_STOP;
    /**
     * Message ID of the last tapped voice row. Null until then, so the first voice tap always
     * takes the "different row" branch in setAnimationIm.
     */
    private String playMsgID = null;
    
    /**
     * Kept in step with dataMap: for each index i, dataMap maps dataList.get(i)'s message ID to i.
     * Only setDisplayData changes both, so callbacks can look up a row without scanning the list.
     */
    private List<MessageEntity> dataList = new ArrayList<MessageEntity>();
    private Map<String, Integer> dataMap = new HashMap<String, Integer>();
    private LayoutInflater mInflater;
    private IMessageMgr.MessageListener messageListener;
    /**
     * Handler taken from the activity. Download and audio commands are posted to it as Message
     * objects, so they run in the order they were sent.
     */
    private Handler sendHandler;
    /**
     * Holds the last toast shown by setAnimationIm.
     */
    private Toast toast;
    private ChatActivity activity;
    
    private ImageCache imageCache = null;
    private ImageOptions imageOptions;
    
    /**
     * The listener is registered here, before any data is set. A callback arriving while dataMap
     * is still empty therefore lands in entityToPatch's reload path rather than patching a row.
     */
    public ChatListAdapter(ChatActivity context)
    {
        activity = context;
        sendHandler = context.sendHandler;
        mInflater = LayoutInflater.from(context);
        imageCache = new ImageCache(context);
        imageOptions = BitmapUtil.getCircleImageOptions(R.drawable.default_user_pic);
        registMessageListener();
    }
    
    /**
     * A null argument is ignored and the current rows stay. Otherwise the adapter adopts the given
     * list itself rather than copying it, and indexes it by message ID. If two entities share an
     * ID, the later index wins because HashMap.put overwrites. For example, IDs [a, b, a] give a→2
     * and b→1.
     */
    public void setDisplayData(List<MessageEntity> data)
    {
        if (data != null)
        {
            dataList.clear();
            dataList = data;
            dataMap.clear();
            
            int length = dataList.size();
            for (int i = 0; i < length; i++)
            {
                MessageEntity entity = dataList.get(i);
                dataMap.put(entity.getMessageID(), i);
            }
            notifyDataSetChanged();
        }
    }
    
    @Override
    public int getCount()
    {
        return dataList.size();
    }
    
    @Override
    public MessageEntity getItem(int position)
    {
        return dataList.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public int getItemViewType(int position)
    {
        MessageEntity entity = dataList.get(position);
        // Must agree with the layout choice in getView (incoming → receiver layout). A recycled
        // convertView is then always of the right kind for the cast and findViewById lookups
        // below.
        return entity.getMessage().getIsIncoming() ? TO_MSG : COME_MSG;
    }
    
    @Override
    public int getViewTypeCount()
    {
        return 2;
    }
    
    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final MessageEntity entity = dataList.get(position);
        boolean flag = entity.getMessage().getIsIncoming();
        ViewHolder viewHolder;
        // Views are inflated and looked up only for a fresh row. A recycled row reuses its
        // ViewHolder from the tag, so every field set in one bind must be reset in the next.
        if (convertView == null)
        {
            if (flag)
            {
                convertView = mInflater.inflate(R.layout.im_chat_item_receiver, null);
            }
            else
            {
                convertView = mInflater.inflate(R.layout.im_chat_item_sender, null);
            }
            viewHolder = new ViewHolder();
            viewHolder.time = (TextView) convertView.findViewById(R.id.chat_item_time);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.chat_item_icon);
            viewHolder.contentProgress = (TextView) convertView.findViewById(R.id.chat_item_progress_tx);
            viewHolder.content = (EmojiconTextView) convertView.findViewById(R.id.chat_item_text);
            
            // 声音
            viewHolder.audioLayout = convertView.findViewById(R.id.chat_item_audio_layout);
            // Incoming and outgoing layouts use different IDs for the play icon and the length
            // label. setAnimationIm later tells the side apart by the play icon's ID.
            if (flag)
            {
                viewHolder.play = (ImageView) convertView.findViewById(R.id.chat_item_audio_play_pause_left);
                viewHolder.lengthTime = (TextView) convertView.findViewById(R.id.tv_left_len);
            }
            else
            {
                viewHolder.play = (ImageView) convertView.findViewById(R.id.chat_item_audio_play_pause_right);
                viewHolder.lengthTime = (TextView) convertView.findViewById(R.id.tv_right_len);
            }
            viewHolder.dot = (ImageView) convertView.findViewById(R.id.chat_item_audio_unread_dot);
            // 图片
            viewHolder.photoLayout = convertView.findViewById(R.id.chat_item_photo_layout);
            viewHolder.photoImage = (ImageView) convertView.findViewById(R.id.chat_item_photo);
            viewHolder.photoDesc = (TextView) convertView.findViewById(R.id.chat_item_photo_desc);
            viewHolder.photoProgressLayout = convertView.findViewById(R.id.chat_item_photo_progress);
            viewHolder.photoProgressTx = (TextView) convertView.findViewById(R.id.chat_item_photo_progress_text);
            
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // These three views are hidden on every bind because a recycled row may still show them
        // from an earlier message. The type-specific setters turn them back on only when needed.
        viewHolder.time.setVisibility(View.GONE);
        viewHolder.contentProgress.setVisibility(View.GONE);
        viewHolder.lengthTime.setVisibility(View.GONE);
        
        // The unread dot is reset for incoming rows; setVoiceMsg shows it again only for an
        // unplayed incoming voice message.
        if (entity.getMessage().getIsIncoming())
        {
            // 接收
            viewHolder.dot.setVisibility(View.INVISIBLE);
        }
        // Some layouts may lack the avatar view, hence the null check. The avatar comes from the
        // current chat partner's cached info, not from the entity, so every row that has the view
        // shows the same picture.
        if (viewHolder.icon != null)
        {
            final UserInfo imUserInfo = ContactsView.getImUserInfo(MainApplication.getCurChatUser());
            if (imUserInfo != null)
            {
                AQuery aq = new AQuery(viewHolder.icon);
                String url = XyreResApi.getImageUrl(XyreResApi.SPEC_200, false, imUserInfo.image);
                BitmapUtil.loadImage(aq, url, imageOptions);
            }
            else
            {
                viewHolder.icon.setImageResource(R.drawable.default_user_pic);
            }
            viewHolder.icon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The tap fetches the partner's profile from the server and opens the profile
                    // screen only if that fetch succeeds (see getInfo).
                    if (imUserInfo != null && position != -1)
                    {
                        getInfo(imUserInfo.uuid);
                    }
                }
            });
        }
        
        // Message type codes: 1 text, 2 photo, 3 video, 4 voice, 5 file. Any other value is
        // treated as a custom message. Each setter sets the visibility of the text, audio and
        // photo areas itself, so a recycled row never keeps the wrong one.
        if (entity.getMsgType() == 1)
        {
            // 文本
            setTextMsg(entity, viewHolder);
        }
        else if (entity.getMsgType() == 2)
        {
            // 图片
            setPictureMsg(entity, viewHolder);
        }
        else if (entity.getMsgType() == 3)
        {
            // 视频
            setVideoMsg(entity, viewHolder);
        }
        else if (entity.getMsgType() == 4)
        {
            // 音频
            if (flag)
            {
                // Sets the animation frames as the play icon's background for this side.
                // setAnimationIm later replaces the background with its own drawable when the row
                // is tapped.
                viewHolder.play.setBackgroundResource(R.anim.left02_voice_playing);
            }
            else
            {
                viewHolder.play.setBackgroundResource(R.anim.right02_voice_playing);
            }
            setVoiceMsg(position, entity, viewHolder);
        }
        else if (entity.getMsgType() == 5)
        {
            // 文件
            setFileMsg(entity, viewHolder);
        }
        else
        {
            // 自定义
            setElseMsg(entity, viewHolder);
        }
        return convertView;
    }
    
    /**
     * Makes an asynchronous profile request. The profile screen opens only when the response is
     * non-null, the status is HTTP 200, user_info is present and its nickname is non-empty. In
     * every other case the tap does nothing, with no message to the user.
     */
    private void getInfo(final String uuid)
    {
        if (uuid != null)
        {
            AccountRequest.getUserInfo(activity, uuid, new AjaxCallback<UserInfoResponse>()
            {
                @Override
                public void callback(String url, final UserInfoResponse object, AjaxStatus status)
                {
                    if (object != null && status.getCode() == 200)
                    {
                        if (object.user_info != null)
                        {
                            if (!TextUtils.isEmpty(object.user_info.nickname) && !TextUtils.isEmpty(object.user_info.gender+"")
                                    && !TextUtils.isEmpty(object.user_info.birthday+""))
                            {
                                activity.startActivity(new Intent(activity, ImUserInfoActivity.class).putExtra("userInfo", object.user_info));
                            }
                            
                        }
                    }
                }
            });
        }
    }
    
    // 自定义消息
    private void setElseMsg(final MessageEntity entity, final ViewHolder viewHolder)
    {
        viewHolder.audioLayout.setVisibility(View.GONE);
        viewHolder.photoLayout.setVisibility(View.GONE);
        viewHolder.content.setVisibility(View.VISIBLE);
        
        CustomerMessage message = (CustomerMessage) entity.getMessage();
        // The content is shown behind a fixed prefix and is not parsed.
        String desc = "[自定义]：" + message.getContent();
        viewHolder.content.setText(desc);
    }
    
    // 文件消息
    private void setFileMsg(final MessageEntity entity, final ViewHolder viewHolder)
    {
        viewHolder.audioLayout.setVisibility(View.GONE);
        viewHolder.photoLayout.setVisibility(View.GONE);
        viewHolder.content.setVisibility(View.VISIBLE);
        
        FileMessage message = (FileMessage) entity.getMessage();
        // Shows the local path and the description as plain text, not as a downloadable item.
        String desc = "[文件]：" + message.getFileLocalPath() + ", " + message.getFileDescription();
        viewHolder.content.setText(desc);
        // Progress is shown as a percentage on every value except exactly 100; for example 42
        // shows "42%". Since getView hides contentProgress first, a finished transfer shows no
        // label.
        if (entity.getProgress() != 100)
        {
            viewHolder.contentProgress.setVisibility(View.VISIBLE);
            viewHolder.contentProgress.setText(entity.getProgress() + "%");
        }
    }
    
    // 音频消息
    private void setVoiceMsg(final int position, final MessageEntity entity, final ViewHolder viewHolder)
    {
        viewHolder.audioLayout.setVisibility(View.VISIBLE);
        viewHolder.photoLayout.setVisibility(View.GONE);
        viewHolder.content.setVisibility(View.GONE);
        
        final VoiceMessage message = (VoiceMessage) entity.getMessage();
        // The red dot marks an incoming clip that has not yet been played; setAnimationIm hides it
        // and records the played state.
        if (message.getIsIncoming())
        {
            if (!message.isPlayed())
            {
                viewHolder.dot.setVisibility(View.VISIBLE);
            }
        }
        final ImageView imageButton = viewHolder.play;
        final View reddot = viewHolder.dot;
        // The click listener is replaced on each bind, so a recycled row always acts on the
        // message it now shows, not on the earlier one.
        viewHolder.audioLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                setAnimationIm(position, entity, message, imageButton, reddot);
            }
        });
        
        MediaPlayer mPlayer = null;
        try
        {
            mPlayer = new MediaPlayer();
            String path = message.getFileLocalPath();
            if (!TextUtils.isEmpty(path))
            {
                // Only the part before the first colon is used as the file path. For example,
                // "/sdcard/a.amr:x" becomes "/sdcard/a.amr". setAnimationIm strips the path the
                // same way.
                if (path.contains(":"))
                {
                    path = message.getFileLocalPath().split(":")[0];
                }
                if (new File(path).exists())
                {
                    mPlayer.setDataSource(path);
                    mPlayer.prepare();
                    int length = mPlayer.getDuration();
                    // The duration is in milliseconds, and nums is whole seconds. For 75000 ms:
                    // nums=75, sec=15, minutes=1, so the label is 1'15" and the bubble is 250dp
                    // wide. For 12500 ms: nums=12, label 12", width 70+12*2=94dp. Under one
                    // second, nums=0, which shows 1" at 70dp. Widths under a minute therefore
                    // range from 70dp up to 188dp at 59 seconds.
                    int nums = length / 1000;
                    int sec = (length / 1000) % 60;
                    
                    ViewGroup.LayoutParams lp = viewHolder.audioLayout.getLayoutParams();
                    if (nums >= 60)
                    {
                        int mimu = (length / 1000) / 60;
                        viewHolder.lengthTime.setText(mimu + "'" + sec + "\"");
                        lp.width = UIUtil.dip2px(activity, 250.0);
                    }
                    else
                    {
                        if (nums == 0)
                        {
                            viewHolder.lengthTime.setText("1\"");
                            lp.width = UIUtil.dip2px(activity, 70.0);
                        }
                        else
                        {
                            viewHolder.lengthTime.setText(sec + "\"");
                            lp.width = UIUtil.dip2px(activity, 70 + nums * 2);
                        }
                    }
                    viewHolder.audioLayout.setLayoutParams(lp);
                    viewHolder.lengthTime.setVisibility(View.VISIBLE);
                }
            }
        }
        catch (Exception e)
        {
            DebugLog.e(TAG, "", e);
        }
        finally
        {
            if (mPlayer != null)
            {
                mPlayer.release();
            }
        }
    }
    
    // 视频消息
    private void setVideoMsg(MessageEntity entity, ViewHolder viewHolder)
    {
        viewHolder.audioLayout.setVisibility(View.GONE);
        viewHolder.photoLayout.setVisibility(View.GONE);
        viewHolder.content.setVisibility(View.VISIBLE);
        
        VideoMessage message = (VideoMessage) entity.getMessage();
        String desc = "[视频]：" + message.getFileLocalPath() + ", " + message.getFileDescription();
        viewHolder.content.setText(desc);
        // Same progress rule as file messages: any value other than 100 is shown as a percentage.
        if (entity.getProgress() != 100)
        {
            viewHolder.contentProgress.setVisibility(View.VISIBLE);
            viewHolder.contentProgress.setText(entity.getProgress() + "%");
        }
    }
    
    /**
     * Records the player state. The icon animation is updated only once a voice row has been
     * tapped, because playControl is set only in setAnimationIm. The update is posted with
     * runOnUiThread, so this method may be called from a background thread. Stop and pause look
     * the same on screen: the animation halts and rewinds to its first frame.
     */
    public void setPlayMode(final int mode)
    {
        this.playMode = mode;
        if (playControl != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (mode == PLAY_MODE_STOP)
                    {
                        if (voidAnimations != null)
                        {
                            voidAnimations.stop();
                            voidAnimations.selectDrawable(0);
                        }
                    }
                    else if (mode == PLAY_MODE_PAUSE)
                    {
                        if (voidAnimations != null)
                        {
                            voidAnimations.stop();
                            voidAnimations.selectDrawable(0);
                        }
                    }
                    else if (mode == PLAY_MODE_PLAYING)
                    {
                        if (voidAnimations != null)
                        {
                            voidAnimations.start();
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Formats an epoch-millisecond timestamp as 24-hour hours and minutes in the device's time
     * zone; for example, a time of 21:05 local gives "21:05". A new formatter is created on each
     * call.
     */
    public String convertTime(long milsec)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
        return sdf.format(new Date(milsec));
    }
    
    private void registMessageListener()
    {
        messageListener = new IMessageMgr.MessageListener()
        {
            // A new message marks the index screen as changed and reloads the whole list. An
            // incoming message has no entry in dataMap yet, so it cannot be patched in place.
            @Override
            public void onNewMessage(String msgid, boolean isincoming)
                    throws RemoteException
            {
                IndexActivity.setImMsgChange(true);
                activity.asyncLoad(false);
            }
            
            @Override
            public void onMessageSyncProgress(final String msgid, final int percent)
                    throws RemoteException
            {
                // The lock is taken on the listener object and covers only the posting of the
                // Runnable. The patch itself runs later on the UI thread, where dataList and
                // dataMap are read.
                synchronized (this)
                {
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The entity is changed in place, and notifyDataSetChanged re-binds
                            // the visible rows. The next getView then shows the new percentage.
                            MessageEntity entity = entityToPatch(msgid);
                            if (entity != null)
                            {
                                // 更新数据
                                entity.setProgress(percent);
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
            
            @Override
            public void onMessageStatusChange(final String msgid, final int deliverystatus)
                    throws RemoteException
            {
                // Delivery status changes are patched the same way as progress: look up the row,
                // change the message object in place on the UI thread, then refresh.
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        MessageEntity entity = entityToPatch(msgid);
                        if (entity != null)
                        {
                            // 更新数据
                            entity.getMessage().setMessageStatus(deliverystatus);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        
        XYREIMEngine.getInstance().getMessageMgr().registerMessageListener(messageListener);
    }
    
    /**
     * Undoes the registration made in the constructor, using the same listener instance.
     */
    public void unregistMessageListener()
    {
        XYREIMEngine.getInstance().getMessageMgr().unregisterMessageListener(messageListener);
    }
    
    /**
     * The shown entity of that message, for a callback to patch on the UI thread. An unknown ID or
     * a stale index means dataMap no longer matches the list, so the whole list is reloaded
     * instead of patched, and null is returned.
     */
    private MessageEntity entityToPatch(String msgid)
    {
        Integer index = dataMap.get(msgid);
        if (index != null && index >= 0 && index < dataList.size())
        {
            return dataList.get(index);
        }
        // Reloading rebuilds the list, and setDisplayData then makes dataMap consistent again, so
        // later callbacks for this ID can patch in place.
        activity.asyncLoad(false);
        return null;
    }
    
    /**
     * Returns the row index from the last setDisplayData, or -1 for an ID that is not shown.
     */
    public int getPositionByMsgID(String msgID)
    {
        if (dataMap.containsKey(msgID))
        {
            return dataMap.get(msgID);
        }
        else
        {
            return -1;
        }
    }
    
    /**
     * Handles a tap on a voice row. The file must exist locally first. If the path is empty, or
     * the file is missing, the user sees a toast and a DOWNLOAD_FILE request for the message ID is
     * posted. Otherwise playback commands are chosen from playMsgID and playMode, and this row's
     * icon becomes the tracked animation. playMode itself is not changed here; only setPlayMode
     * changes it.
     */
    @SuppressLint("NewApi")
    private void setAnimationIm(final int position, final MessageEntity entity,
            final VoiceMessage message, final ImageView imageButton, final View reddot)
    {
        AnimationDrawable myVoidAnimation;
        // The side is told apart by the view ID set in getView, so each side gets its own
        // animation frames.
        if (imageButton.getId() == R.id.chat_item_audio_play_pause_left)
        {
            myVoidAnimation = (AnimationDrawable) imageButton.getResources()
                    .getDrawable(R.anim.left02_voice_playing);
        }
        else
        {
            myVoidAnimation = (AnimationDrawable) imageButton.getResources()
                    .getDrawable(R.anim.right02_voice_playing);
        }
        
        String path = message.getFileLocalPath();
        if (TextUtils.isEmpty(path))
        {
            toast = Toast.makeText(activity, "文件不存在,正在下载,请下载成功后再试....", Toast.LENGTH_SHORT);
            toast.show();
            Message.obtain(sendHandler, ChatBackgroudHandler.DOWNLOAD_FILE, entity.getMessageID()).sendToTarget();
        }
        else
        {
            if (path.contains(":"))
            {
                path = message.getFileLocalPath().split(":")[0];
            }
            // Stripping can leave an empty string. For example, ":abc" splits to "", so a separate
            // "empty path" toast is needed here.
            if (TextUtils.isEmpty(path))
            {
                toast = Toast.makeText(activity, "路径为空", Toast.LENGTH_SHORT);
                toast.show();
            }
            else
            {
                File f = new File(path);
                if (!f.exists())
                {
                    toast = Toast.makeText(activity, "文件不存在,正在下载,请下载成功后再试....", Toast.LENGTH_SHORT);
                    toast.show();
                    Message.obtain(sendHandler, ChatBackgroudHandler.DOWNLOAD_FILE, entity.getMessageID()).sendToTarget();
                }
                else
                {
                    // Tapping the row that is already tracked moves through the player states.
                    // STOP sends PLAY_INIT then PLAY_AUDIO, starting again from the file. PAUSE
                    // sends only PLAY_AUDIO to resume the prepared player. PLAYING sends
                    // PAUSE_AUDIO.
                    if (playMsgID != null && playMsgID.equals(entity.getMessageID()))
                    {
                        if (playMode == PLAY_MODE_STOP)
                        {
                            sendHandler.obtainMessage(ChatBackgroudHandler.PLAY_INIT, path)
                                    .sendToTarget();
                            sendHandler.obtainMessage(ChatBackgroudHandler.PLAY_AUDIO, Integer.valueOf(0))
                                    .sendToTarget();
                        }
                        else if (playMode == PLAY_MODE_PAUSE)
                        {
                            sendHandler.obtainMessage(ChatBackgroudHandler.PLAY_AUDIO, Integer.valueOf(0))
                                    .sendToTarget();
                        }
                        else if (playMode == PLAY_MODE_PLAYING)
                        {
                            sendHandler.sendEmptyMessage(ChatBackgroudHandler.PAUSE_AUDIO);
                        }
                    }
                    else
                    {
                        // Tapping a different row first stops any current clip, then prepares and
                        // plays the new file. The handler runs these in posting order, so the stop
                        // always comes before the new init.
                        sendHandler.sendEmptyMessage(ChatBackgroudHandler.STOP_AUDIO);
                        sendHandler.obtainMessage(ChatBackgroudHandler.PLAY_INIT, path).sendToTarget();
                        sendHandler.obtainMessage(ChatBackgroudHandler.PLAY_AUDIO, Integer.valueOf(0))
                                .sendToTarget();
                        playMsgID = entity.getMessageID();
                    }
                    // Records that a voice row has been tapped, which lets setPlayMode update the
                    // animation from now on.
                    playControl = imageButton;
                    imageButton.setBackground(myVoidAnimation);
                    // The previously tracked animation, possibly on another row, is stopped and
                    // rewound first. Without this, two rows could animate at once.
                    if (voidAnimations != null)
                    {
                        voidAnimations.stop();
                        voidAnimations.selectDrawable(0);
                    }
                    voidAnimations = myVoidAnimation;
                    // Only unplayed incoming clips are marked. The local flag is set before the
                    // engine call, so the dot stays hidden even if markMsgAsPlayed throws; the
                    // error is only logged.
                    if (message.getIsIncoming())
                    {
                        if (!message.isPlayed())
                        {
                            reddot.setVisibility(View.INVISIBLE);
                            message.setPlayed(true);
                            try
                            {
                                XYREIMEngine.getInstance().getMessageMgr()
                                        .markMsgAsPlayed(message.getMessageId());
                            }
                            catch (XYREIMException e)
                            {
                                DebugLog.e(TAG, "", e);
                            }
                        }
                    }
                    myVoidAnimation.start();
                }
            }
        }
    }
    
    /**
     * Caches one row's child views so that binding avoids repeated findViewById. The icon field
     * may be null when the inflated layout has no avatar view.
     */
    private class ViewHolder
    {
        public TextView time;
        public ImageView icon;
        public EmojiconTextView content;
        public View audioLayout;
        public ImageView play;
        public TextView lengthTime;
        public ImageView dot;
        public View photoLayout;
        public ImageView photoImage;
        public TextView photoDesc;
        public View photoProgressLayout;
        public TextView photoProgressTx;
        public TextView contentProgress;
    }
    
    /**
     * voidAnimations is the animation of the last tapped voice row. playControl is that row's play
     * icon; setPlayMode only checks it for null.
     */
    private AnimationDrawable voidAnimations;
    private ImageView playControl;
    
    // 文本消息
    private void setTextMsg(final MessageEntity entity, final ViewHolder viewHolder)
    {
        viewHolder.audioLayout.setVisibility(View.GONE);
        viewHolder.photoLayout.setVisibility(View.GONE);
        viewHolder.content.setVisibility(View.VISIBLE);
        TextMessage message = (TextMessage) entity.getMessage();
        viewHolder.content.setText(message.getMessageBody());
    }
    
    // 设置图片消息
    private void setPictureMsg(final MessageEntity entity, final ViewHolder viewHolder)
    {
        viewHolder.audioLayout.setVisibility(View.GONE);
        viewHolder.photoLayout.setVisibility(View.VISIBLE);
        viewHolder.content.setVisibility(View.GONE);
        
        final PhotoMessage message = (PhotoMessage) entity.getMessage();
        String path = message.getThumbnail();
        if (TextUtils.isEmpty(path))
        {
            path = message.getFileLocalPath();
        }
        if (TextUtils.isEmpty(path))
        {
            viewHolder.photoDesc.setText("图片正在下载中，请稍候....\r\n");
            viewHolder.photoImage.setVisibility(View.GONE);
            viewHolder.photoDesc.setVisibility(View.VISIBLE);
        }
        else
        {
            Bitmap image = imageCache.getBitmap(path);
            if (image != null)
            {
                viewHolder.photoImage.setImageBitmap(image);
                viewHolder.photoImage.setVisibility(View.VISIBLE);
                viewHolder.photoDesc.setVisibility(View.GONE);
                
                // The progress overlay applies only to outgoing photos and is hidden once progress
                // is exactly 100. An incoming photo leaves the overlay as it is.
                if (!entity.getMessage().getIsIncoming())
                {
                    if (entity.getProgress() != 100)
                    {
                        viewHolder.photoProgressLayout.setVisibility(View.VISIBLE);
                        viewHolder.photoProgressTx.setText(entity.getProgress() + "%");
                    }
                    else
                    {
                        viewHolder.photoProgressLayout.setVisibility(View.GONE);
                    }
                }
                
                viewHolder.photoImage.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The viewer gets the full local path (not the thumbnail) and the message
                        // ID. The "position" extra carries the message ID of the activity's
                        // selected row, and only when that index is within the current list.
                        Intent intent = new Intent(activity, PhotoViewerActivity.class);
                        intent.putExtra("path", message.getFileLocalPath());
                        intent.putExtra("messageid", message.getMessageId());
                        int select = activity.getCurrentSelected();
                        if (select >= 0 && select < dataList.size())
                        {
                            intent.putExtra("position", dataList.get(select).getMessageID());
                        }
                        activity.startActivityForResult(intent, ChatActivity.FLAG_FULLSCREEN_PHOTO);
                    }
                });
                
            }
            else
            {
                if (imageCache.hasError(path))
                {
                    viewHolder.photoDesc.setText("图片文件不正确.....\r\n");
                }
                else
                {
                    viewHolder.photoDesc.setText("图片正在下载中，请稍候....\r\n");
                }
                viewHolder.photoImage.setVisibility(View.GONE);
                viewHolder.photoDesc.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Always rewinds the tracked animation. It sends STOP_AUDIO only when playMode says the player
     * is paused or playing, so a stopped player gets no extra command.
     */
    public void stopVoice()
    {
        if (voidAnimations != null)
        {
            voidAnimations.stop();
            voidAnimations.selectDrawable(0);
        }
        if(playMode == PLAY_MODE_PAUSE || playMode == PLAY_MODE_PLAYING)
        {
            sendHandler.obtainMessage(ChatBackgroudHandler.STOP_AUDIO, Integer.valueOf(0)).sendToTarget();
        }
    }
}
