/*
 * Renders one conversation's messages in a RecyclerView. getDefItemViewType maps each message to a
 * view type from its kind and sender, onCreateDefViewHolder inflates the matching incoming or
 * outgoing layout into one of four holders, and convert hands the message to that holder's
 * setViewDatas. Messages enter through add or updateList, and both record each voice message in
 * voiceMessages. Voice holders register their play button under the message id in voiceButtons,
 * and a shared play listener scans voiceMessages to start the tapped clip through one VoiceUtils
 * and reset the icons of the other rows. Image and location taps go to listeners set by the
 * caller, which read the tapped view's chat_data_tag; those listeners are attached when a row is
 * bound, so they should be set before rows are bound.
 */
package com.dorrevex.library.chat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.sdsmdg.tastytoast.TastyToast;
import com.wang.avi.AVLoadingIndicatorView;
import com.dorrevex.library.chat.R;
import com.dorrevex.library.chat.actions.ChatClient;
import com.dorrevex.library.chat.model.ChatContact;
import com.dorrevex.library.chat.utils.ChatMessageUtils;
import com.dorrevex.library.chat.utils.VoiceUtils;
import com.dorrevex.library.chat.views.BubbleImageView;

import cc.solart.turbo.BaseTurboAdapter;
import cc.solart.turbo.BaseViewHolder;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.dorrevex.library.chat.utils.ChatMessageUtils.arrangeContentStyle;
import static com.dorrevex.library.chat.utils.ChatMessageUtils.contentBase64Decode;
import static com.dorrevex.library.chat.utils.ChatMessageUtils.parseSmileyContent;
import static com.dorrevex.library.chat.utils.ChatMessageUtils.parseTimestampToText;

/**
 * Adapter for one conversation's message list. Each message maps to a view type by kind and by
 * whether this client sent it. Fields mContext and mData come from the superclass and are used here
 * as a context and as the message list.
 */
public class ChatMessageAdapter extends BaseTurboAdapter<AVIMMessage, BaseViewHolder> {

    /**
     * Client id read from ChatClient's AVIM client at construction; a message whose sender equals
     * it is drawn as outgoing and gets send-state handling.
     */
    private final String clientId;

    /**
     * Intrinsic size of the default small avatar drawable; every avatar load is resized to it.
     */
    private final int avatarWidth, avatarHeight;
    /**
     * Intrinsic size of the default map drawable, used both as the map bubble's minimum size and
     * as Glide's override size for the map image.
     */
    private final int mapWidth, mapHeight;

    /**
     * One player shared by all voice rows, so stopVoicePlaying and the play listener act on the
     * same playback.
     */
    private final VoiceUtils voiceUtils;

    /**
     * Every voice message passed to add or updateList, in the order received; the play listener
     * scans it to find the tapped message and to reset the other rows' icons. Nothing here removes
     * entries.
     */
    private final ArrayList<AVIMAudioMessage> voiceMessages = new ArrayList<>();
    /**
     * Message id mapped to the play button last bound for it; messages without an id are never
     * stored.
     */
    private Map<String, ImageButton> voiceButtons = new HashMap<>();

    /**
     * Attached to rows at bind time, so rows bound before a setter runs keep the listener that was
     * current then, which is null if none was set yet.
     */
    private View.OnClickListener imageClickListener, locationClickListener;


    /**
     * ChatClient's AVIM client must exist before the adapter is built, because its id is read
     * here. The drawable sizes are measured once here rather than on every bind.
     */
    public ChatMessageAdapter(Context context) {
        super(context);
        clientId = ChatClient.getAVIMClient().getClientId();
        Drawable defaultDrawable = context.getResources().getDrawable(R.drawable.widget_default_avatar_small);
        avatarWidth = defaultDrawable.getIntrinsicWidth();
        avatarHeight = defaultDrawable.getIntrinsicHeight();

        Drawable mapDefaultDrawable = context.getResources().getDrawable(R.drawable.byx_teamsns_img_default_map);
        mapWidth = mapDefaultDrawable.getIntrinsicWidth();
        mapHeight = mapDefaultDrawable.getIntrinsicHeight();
        voiceUtils = new VoiceUtils();
    }

    /**
     * Sizes the bubble from the message metadata, picks a local file URL when the file is on disk
     * and the server URL otherwise, stores that URL under chat_data_tag for imageClickListener,
     * then loads it with Glide at the computed size, showing the placeholder while loading and on
     * error.
     */
    private void bindImage(BubbleImageView imageView, final AVIMImageMessage message) {
        int[] imageSize = computeImageSize(mContext, message);
        imageView.setMinimumWidth(imageSize[0]);
        imageView.setMinimumHeight(imageSize[1]);

        String localPath = message.getLocalFilePath();
        //如果本地有则直接使用本地的，否则使用服务器上的
        localPath = localPath == null ? "" : localPath;
        String imageUrl = new File(localPath).exists() ? "file://" + localPath : message.getFileUrl();
        imageView.setTag(R.id.chat_data_tag, imageUrl);
        imageView.setOnClickListener(imageClickListener);
        Glide.with(mContext)
                .load(imageUrl)
                .asBitmap()
                .placeholder(R.drawable.message_image_place)
                .error(R.drawable.message_image_place)
                .override(imageSize[0], imageSize[1])
                .into(imageView);
    }

    /**
     * Loads an avatar into the view at the default avatar's size; a null URL is replaced with an
     * empty string first, and the default avatar shows while loading and when the load fails.
     */
    private void loadAvatar(String imageUrl, ImageView avatarView) {
        imageUrl = imageUrl == null ? "" : imageUrl;
        Glide.with(mContext).load(imageUrl)
                .placeholder(R.drawable.widget_default_avatar_small)
                .error(R.drawable.widget_default_avatar_small)
                .override(avatarWidth, avatarHeight)
                .into(avatarView);
    }

    /**
     * Returns {width, height} in pixels. It starts from the default dimensions; when the message
     * has metadata, its width and height entries each override their default, and the pair goes
     * through ChatMessageUtils.resetTargetSize. Without metadata the defaults come back unchanged.
     * The entries are cast to Integer, so they must be stored as Integer values.
     */
    private static int[] computeImageSize(Context context, AVIMImageMessage imageMessage) {

        int width = context.getResources().getDimensionPixelSize(R.dimen.chat_message_image_defwidth);
        int height = context.getResources().getDimensionPixelSize(R.dimen.chat_message_image_defheight);

        Map<String, Object> metaData = imageMessage.getFileMetaData();
        if (metaData != null) {
            width = metaData.containsKey("width") ? (Integer) metaData.get("width") : width;
            height = metaData.containsKey("height") ? (Integer) metaData.get("height") : height;
            return ChatMessageUtils.resetTargetSize(width, height);
        }
        return new int[]{width, height};
    }

    @Override
    protected int getDefItemViewType(int position) {
        // mData holds only messages, so the header count is subtracted to get the message index;
        // the cast requires every message to be an AVIMTypedMessage.
        position -= getHeaderViewCount();
        AVIMTypedMessage message = (AVIMTypedMessage) mData.get(position);
        boolean oneself = message.getFrom().equals(clientId);
        int type;
        //1xxx为收到的消息，8xxx为自己发出的消息
        switch (message.getMessageType()) {
            case -1://文本消息
                type = oneself ? 8001 : 1001;
                break;
            case -3: //语音消息
                type = oneself ? 8002 : 1002;
                break;
            case -2: //图片消息
                type = oneself ? 8003 : 1003;
                break;
            case -5://位置消息
                type = oneself ? 8004 : 1004;
                break;
            // Any unknown message type shows as an outgoing text bubble, bound with its own text.
            default:
                type = 8001;
                break;
        }
        return type;
    }

    /**
     * Each view type from getDefItemViewType gets the incoming or outgoing layout for its kind;
     * any other value gets the header layout in a plain BaseViewHolder, which convert leaves
     * unbound.
     */
    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        switch (viewType) {
            case 1001:
                holder = new TextViewHolder(inflateItemView(R.layout.activity_chat_item_incoming_text, parent));
                break;
            case 1002:
                holder = new VoiceViewHolder(inflateItemView(R.layout.activity_chat_item_incoming_voice, parent));
                break;
            case 1003:
                holder = new ImageViewHolder(inflateItemView(R.layout.activity_chat_item_incoming_image, parent));
                break;
            case 1004:
                holder = new LocationViewHolder(inflateItemView(R.layout.activity_chat_item_incoming_location, parent));
                break;
            case 8001:
                holder = new TextViewHolder(inflateItemView(R.layout.activity_chat_item_outgoing_text, parent));
                break;
            case 8002:
                holder = new VoiceViewHolder(inflateItemView(R.layout.activity_chat_item_outgoing_voice, parent));
                break;
            case 8003:
                holder = new ImageViewHolder(inflateItemView(R.layout.activity_chat_item_outgoing_image, parent));
                break;
            case 8004:
                holder = new LocationViewHolder(inflateItemView(R.layout.activity_chat_item_outgoing_location, parent));
                break;
            default:
                holder = new BaseViewHolder(inflateItemView(R.layout.activity_chat_item_header, parent));
        }
        return holder;
    }

    /**
     * Dispatches by holder class. The casts hold because getDefItemViewType gives each message
     * kind the holder for that kind, and the plain header holder matches no branch. An unknown
     * kind lands in TextViewHolder, which accepts any AVIMTypedMessage.
     */
    @Override
    protected void convert(final BaseViewHolder holder, AVIMMessage data) {
        if (holder instanceof TextViewHolder)
            ((TextViewHolder) holder).setViewDatas((AVIMTypedMessage) data);
        if (holder instanceof VoiceViewHolder)
            ((VoiceViewHolder) holder).setViewDatas((AVIMAudioMessage) data);
        if (holder instanceof ImageViewHolder)
            ((ImageViewHolder) holder).setViewDatas((AVIMImageMessage) data);
        if (holder instanceof LocationViewHolder)
            ((LocationViewHolder) holder).setViewDatas((AVIMLocationMessage) data);
    }

    /**
     * Appends through the superclass, then records the message for the play listener only when
     * both the class check and the type code -3 match.
     */
    @Override
    public void add(AVIMMessage data) {
        super.add(data);
        if (data instanceof AVIMAudioMessage) {
            AVIMTypedMessage message = (AVIMTypedMessage) data;
            if (message.getMessageType() == -3) {//语音消息
                voiceMessages.add((AVIMAudioMessage) message);
            }

        }
    }

    public void setLocationClickListener(View.OnClickListener locationClickListener) {
        this.locationClickListener = locationClickListener;
    }

    public void setOnImageClickListener(View.OnClickListener listener) {
        this.imageClickListener = listener;
    }

    /**
     * Stops playback on the player that all voice rows share.
     */
    public void stopVoicePlaying() {
        if (voiceUtils != null) voiceUtils.stopPlayerVoice();
    }

    /**
     * Merges a batch into the list and re-sorts everything by ascending timestamp. With attach
     * true the whole list is refreshed and scrolled to the end; otherwise the batch is reported as
     * inserted at the top, which matches the sorted list only when each new item is older than
     * every item already there.
     */
    public void updateList(RecyclerView listView, List<AVIMMessage> items, boolean attach) {
        mData.addAll(items);
        Collections.sort(mData, new Comparator<AVIMMessage>() {
            @Override
            public int compare(AVIMMessage lhs, AVIMMessage rhs) {
                return Long.valueOf(lhs.getTimestamp()).compareTo(rhs.getTimestamp());
            }
        });
        if (attach) {
            notifyDataSetChanged();
            listView.smoothScrollToPosition(getItemCount());
        } else {
            notifyItemRangeInserted(0, items.size());
        }

        // Voice messages are recorded in batch order rather than sorted order, which is enough
        // because the play listener only checks membership.
        for (AVIMMessage data : items) {
            if (data instanceof AVIMAudioMessage) {
                AVIMTypedMessage message = (AVIMTypedMessage) data;
                if (message.getMessageType() == -3) {//语音消息
                    voiceMessages.add((AVIMAudioMessage) message);
                }

            }
        }
    }

    /**
     * Holder for image rows in both directions: avatar, image bubble and timestamp, plus a
     * progress indicator and a state icon that only outgoing rows update.
     */
    class ImageViewHolder extends BaseViewHolder {
        private CircleImageView avatarView;
        private AVLoadingIndicatorView progressView;
        private BubbleImageView imageView;
        private TextView timestampView;
        private ImageView stateIcon;


        public ImageViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.chat_message_item_avatar);
            imageView = (BubbleImageView) itemView.findViewById(R.id.chat_image_item_image);
            timestampView = (TextView) itemView.findViewById(R.id.chat_image_item_timestamp);
            stateIcon = (ImageView) itemView.findViewById(R.id.chat_image_item_state);
            progressView = (AVLoadingIndicatorView) itemView.findViewById(R.id.chat_image_item_progress);

        }

        /**
         * Loads the sender's avatar from the contact JSON in the message attributes when that
         * attribute exists, shows progress or the failed icon by send status for own messages,
         * then binds the image and the timestamp.
         */
        public void setViewDatas(AVIMImageMessage message) {

            Object dataAttributes = message.getAttrs().get("com.tordavan.library.chat.key.CHAT_USER");
            if (dataAttributes != null) {
                Gson gson = new Gson();
                // The attribute's string form is parsed as ChatContact JSON; a message without the
                // attribute skips the avatar load entirely.
                ChatContact contact = gson.fromJson(dataAttributes.toString(), ChatContact.class);
                String fromId = message.getFrom();
                boolean oneself = fromId.equals(clientId);

                if (oneself) {
                    loadAvatar(contact.outgoingAvatar, avatarView);
                } else {
                    loadAvatar(contact.outgoingAvatar, avatarView);
                }
            }
            // Status views are only touched for own messages; a status that the switch does not
            // list leaves both views as they were.
            if (message.getFrom().equals(clientId)) {
                //主要控制发送消息时的状态
                switch (message.getMessageStatus()) {
                    case AVIMMessageStatusSent://已发送成功
                    case AVIMMessageStatusNone:
                        progressView.setVisibility(View.GONE);
                        stateIcon.setVisibility(View.GONE);
                        break;
                    case AVIMMessageStatusSending://开始发送
                        stateIcon.setVisibility(View.GONE);
                        progressView.setVisibility(View.VISIBLE);
                        break;
                    case AVIMMessageStatusFailed://发送失败
                        progressView.setVisibility(View.GONE);
                        stateIcon.setVisibility(View.VISIBLE);
                        break;
                }
            }
            bindImage(imageView, message);
            timestampView.setText(parseTimestampToText(mContext, message.getTimestamp()));
        }
    }

    /**
     * Holder for text rows in both directions, also used for any message kind that
     * getDefItemViewType does not recognise.
     */
    class TextViewHolder extends BaseViewHolder {
        private CircleImageView avatarView;
        private TextView messageView, timestampView;

        public TextViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.chat_message_item_avatar);
            messageView = (TextView) itemView.findViewById(R.id.chat_text_item_message);
            timestampView = (TextView) itemView.findViewById(R.id.chat_text_item_timestamp);

        }

        public void setViewDatas(AVIMTypedMessage message) {
            Object dataAttributes = message.getAttrs().get("com.tordavan.library.chat.key.CHAT_USER");
            if (dataAttributes != null) {
                Gson gson = new Gson();
                ChatContact contact = gson.fromJson(dataAttributes.toString(), ChatContact.class);
                String fromId = message.getFrom();
                boolean oneself = fromId.equals(clientId);

                if (oneself) {
                    loadAvatar(contact.outgoingAvatar, avatarView);
                } else {
                    loadAvatar(contact.outgoingAvatar, avatarView);
                }
            }
            // The text goes through contentBase64Decode and then parseSmileyContent before
            // display; a null text shows as an empty message.
            String content = message.getText() == null ? "" : contentBase64Decode(message.getText());
            CharSequence messageText = parseSmileyContent(mContext, content);
            messageView.setText(messageText);
            timestampView.setText(parseTimestampToText(mContext, message.getTimestamp()));
        }
    }

    /**
     * Holder for location rows: a static map image, an address line, a timestamp, and the same
     * send-state views as image rows.
     */
    class LocationViewHolder extends BaseViewHolder {
        private CircleImageView avatarView;
        private TextView addressView, timestampView;
        private BubbleImageView mapImage;
        private ImageView stateIcon;
        private AVLoadingIndicatorView progressView;

        public LocationViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.chat_message_item_avatar);
            mapImage = (BubbleImageView) itemView.findViewById(R.id.chat_location_item_image);
            // Every map is drawn at the same size, so the minimum size is fixed once when the
            // holder is created.
            mapImage.setMinimumWidth(mapWidth);
            mapImage.setMinimumHeight(mapHeight);
            addressView = (TextView) itemView.findViewById(R.id.chat_location_item_address);
            timestampView = (TextView) itemView.findViewById(R.id.chat_location_item_timestamp);
            stateIcon = (ImageView) itemView.findViewById(R.id.chat_location_item_state);
            progressView = (AVLoadingIndicatorView) itemView.findViewById(R.id.chat_location_item_progress);

        }

        /**
         * Binds the avatar and send state the same way image rows do, then the map image, the
         * click tag and the styled address.
         */
        public void setViewDatas(AVIMLocationMessage message) {
            Object dataAttributes = message.getAttrs().get("com.tordavan.library.chat.key.CHAT_USER");
            if (dataAttributes != null) {
                Gson gson = new Gson();
                ChatContact contact = gson.fromJson(dataAttributes.toString(), ChatContact.class);
                String fromId = message.getFrom();
                boolean oneself = fromId.equals(clientId);

                if (oneself) {
                    loadAvatar(contact.outgoingAvatar, avatarView);
                } else {
                    loadAvatar(contact.outgoingAvatar, avatarView);
                }
            }
            if (message.getFrom().equals(clientId)) {
                //主要控制发送消息时的状态
                switch (message.getMessageStatus()) {
                    case AVIMMessageStatusSent://已发送成功
                    case AVIMMessageStatusNone:
                        progressView.setVisibility(View.GONE);
                        stateIcon.setVisibility(View.GONE);
                        break;
                    case AVIMMessageStatusSending://开始发送
                        stateIcon.setVisibility(View.GONE);
                        progressView.setVisibility(View.VISIBLE);
                        break;
                    case AVIMMessageStatusFailed://发送失败
                        progressView.setVisibility(View.GONE);
                        stateIcon.setVisibility(View.VISIBLE);
                        break;
                }
            }
            AVGeoPoint location = message.getLocation();
            double longitude = location.getLongitude(); //经度
            double latitude = location.getLatitude();  //纬度

            // Static map request centred on the point, longitude first, with a marker at the same
            // point; size, scale and zoom are the same for every row.
            String mapUrl = "http://api.map.baidu.com/staticimage?center=" + longitude + "," + latitude +
                    "&width=225" +
                    "&height=150" +
                    "&scale=2" +

                    "&zoom=17" +
                    "&markers=" + location.getLongitude() + "," + location.getLatitude() +
                    "&markerStyles=l,,0x26b61c";
            Glide.with(mContext).load(mapUrl)
                    .override(mapWidth, mapHeight)
                    .into(mapImage);
            // The message itself is the tag, so locationClickListener can read its location and
            // text from the tapped view.
            mapImage.setTag(R.id.chat_data_tag, message);
            mapImage.setOnClickListener(locationClickListener);
            String address = message.getText();
            // A "+" in the text marks a line break. For "Park+12 Main St" the text becomes
            // "Park\n12 Main St", endIndex is 4, and only "Park" gets the style arguments below.
            // Text without a break is styled whole, and with several breaks everything before the
            // last one is styled.
            address = address.contains("+") ? address.replace("+", "\n") : address;
            int endIndex = address.contains("\n") ? address.lastIndexOf("\n") : address.length();
            SpannableString locationText = arrangeContentStyle(address,
                    0, endIndex,
                    Color.WHITE, 12,
                    Typeface.BOLD);
            addressView.setText(locationText);
            timestampView.setText(parseTimestampToText(mContext, message.getTimestamp()));
        }
    }

    /**
     * Holder for voice rows: duration text, a play button whose width grows with the duration and
     * whose drawable animates during playback, plus avatar and timestamp.
     */
    class VoiceViewHolder extends BaseViewHolder {
        private CircleImageView avatarView;
        private TextView lengthView, timestampView;
        private ImageButton playButton;

        /**
         * Plays the tapped message, on the tapped button, and resets the icon on every other known
         * voice button. The tapped message is found as itself, so one without an id yet (still
         * sending, or failed) plays too.
         */
        private View.OnClickListener playClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag set in setViewDatas identifies the message; a tap on a view with any
                // other tag does nothing.
                Object tag = v.getTag(R.id.chat_data_tag);
                if (tag instanceof AVIMAudioMessage) {

                    AVIMAudioMessage message = (AVIMAudioMessage) tag;
                    for (AVIMAudioMessage vm : voiceMessages) {
                        boolean oneself = vm.getFrom().equals(clientId);
                        String messageId = vm.getMessageId();
                        // Matched by reference, so the tag must be the same object that add or
                        // updateList stored in voiceMessages.
                        if (vm == message) {
                            ImageButton playButton = (ImageButton) v;
                            String localVoicePath = message.getLocalFilePath();
                            VoicePlayerCallback callback = new VoicePlayerCallback(playButton, oneself);
                            // With no local file path the clip is played from its server URL;
                            // otherwise it is played from the local file.
                            if (localVoicePath == null) {
                                voiceUtils.onPlayingVoiceForUrl(mContext, message.getFileUrl(), true, callback);
                            } else {
                                voiceUtils.onPlayingVoiceForLocalPath(new File(localVoicePath), callback);
                            }
                        } else if (voiceButtons.containsKey(messageId)) {
                            voiceButtons.get(messageId).setImageResource(oneself ? R.drawable.audio_animation_list_right : R.drawable.audio_animation_list_left);
                        }
                    }
                }
            }
        };

        public VoiceViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.chat_message_item_avatar);
            lengthView = (TextView) itemView.findViewById(R.id.chat_voice_item_length);
            playButton = (ImageButton) itemView.findViewById(R.id.chat_voice_item_voice_playing);
            timestampView = (TextView) itemView.findViewById(R.id.chat_voice_item_timestamp);

        }

        /**
         * Maps a duration to a minimum button width in pixels: under 16 gives 66 dp, over 60 gives
         * 240 dp, and anything in between gives 4 dp per unit, truncated, so 30 gives 120 dp and
         * 60 gives 240 dp.
         */
        private int toBubbleWidth(double audioLength) {
            int width;
            if (audioLength < 16) {
                width = ChatMessageUtils.dip2px(mContext, 66);
            } else if (audioLength > 60) {
                width = ChatMessageUtils.dip2px(mContext, 240);
            } else {
                width = ChatMessageUtils.dip2px(mContext, (int) (audioLength * 4));
            }
            return width;
        }


        public void setViewDatas(AVIMAudioMessage message) {
            Object dataAttributes = message.getAttrs().get("com.tordavan.library.chat.key.CHAT_USER");
            if (dataAttributes != null) {
                Gson gson = new Gson();
                ChatContact contact = gson.fromJson(dataAttributes.toString(), ChatContact.class);
                String fromId = message.getFrom();
                boolean oneself = fromId.equals(clientId);

                if (oneself) {
                    loadAvatar(contact.outgoingAvatar, avatarView);
                } else {
                    loadAvatar(contact.outgoingAvatar, avatarView);
                }
            }

            double length = message.getDuration();
            // The duration is truncated for display, so 7.9 shows as 7″.
            lengthView.setText(String.format(Locale.getDefault(), "%d″", (int) length));
            playButton.setMinimumWidth(toBubbleWidth(length));
            // The tag lets the shared listener work out which message this button plays.
            playButton.setTag(R.id.chat_data_tag, message);
            playButton.setOnClickListener(playClickListener);
            // Messages without an id are not registered, so a tap on another row never resets this
            // button's icon.
            if (message.getMessageId() != null) {
                voiceButtons.put(message.getMessageId(), playButton);
            }
            timestampView.setText(parseTimestampToText(mContext, message.getTimestamp()));

        }

        /**
         * Drives the play button's animation for one playback and restores the idle icon when
         * playback ends or fails.
         */
        class VoicePlayerCallback implements VoiceUtils.PlayerCallback {

            private ImageButton button;
            private AnimationDrawable animation;
            private boolean outgoing;

            /**
             * True selects the right-facing icon.
             */
            VoicePlayerCallback(ImageButton button, boolean outgoing) {
                this.button = button;
                // The button's current drawable must be an AnimationDrawable, or this cast fails.
                animation = (AnimationDrawable) button.getDrawable();
                this.outgoing = outgoing;
            }

            @Override
            public void onPlayerStart(MediaPlayer player) {
                // start has no effect on an animation that is already running, so it is stopped
                // first to make it play again from the beginning.
                if (animation.isRunning())
                    animation.stop();
                animation.start();
            }

            @Override
            public void onPlayerComplete(MediaPlayer player) {
                player.stop();
                animation.stop();
                // Setting the resource again swaps in a fresh drawable, so the icon returns to its
                // idle frame.
                button.setImageResource(outgoing ? R.drawable.audio_animation_list_right : R.drawable.audio_animation_list_left);
            }

            @Override
            public void onPlayerError(Exception e, VoiceUtils.PlayerState state) {
                animation.stop();
                button.setImageResource(outgoing ? R.drawable.audio_animation_list_right : R.drawable.audio_animation_list_left);
                String downloadErrorText = mContext.getResources().getString(R.string.chat_message_voice_play_error_d);
                String playErrorText = mContext.getResources().getString(R.string.chat_message_voice_play_error_f);
                // Download failures and other playback failures show different messages.
                if (state == VoiceUtils.PlayerState.DOWNLOAD_ERROR) {
                    TastyToast.makeText(mContext, downloadErrorText, Toast.LENGTH_SHORT, 4);
                } else {
                    TastyToast.makeText(mContext, playErrorText, Toast.LENGTH_SHORT, 4);
                }
            }
        }
    }


}
