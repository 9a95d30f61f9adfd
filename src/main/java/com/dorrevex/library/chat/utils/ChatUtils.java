/*
 * Static helpers wire up a chat input bar: they switch focus between the keyboard and a panel,
 * fill a paged function menu and a paged emoji grid, show a call dialog and a photo-source dialog,
 * and swap the function and send buttons as text appears. The emoji grid and simulateDelKeyboard
 * share EmojiCodes.emojiCodes, which maps drawable resource ids to text codes. The grid inserts
 * those codes, and the delete logic later recognises them so a whole code goes in one keystroke.
 * Each grid hands its item list to a HorizontalGridView, which calls a page selector per page. The
 * selector reuses one adapter and attaches the click listener that routes taps.
 */
package com.dorrevex.library.chat.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.dorrevex.library.chat.R;
import com.dorrevex.library.chat.adapter.FunctionMenuAdapter;
import com.dorrevex.library.chat.adapter.SmileyAdapter;
import com.dorrevex.library.chat.model.EmojiCodes;
import com.dorrevex.library.chat.views.HorizontalGridView;
import com.dorrevex.library.hybrid.picture.PhotoPicker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * @function: 聊天相关的一些工具类
 */
public class ChatUtils {
    /**
     * Maps function-menu positions 0 to 5 to icon selectors, keyed by the index of each name in
     * R.array.chat_function_names. A name at index 6 or later gets 0, which SparseIntArray.get
     * returns for a missing key.
     */
    private static SparseIntArray functionIcons;

    static {
        functionIcons = new SparseIntArray();
        functionIcons.put(0, R.drawable.message_plus_photo_selector);
        functionIcons.put(1, R.drawable.message_plus_video_selector);
        functionIcons.put(2, R.drawable.message_plus_location_selector);
        functionIcons.put(3, R.drawable.message_plus_ecp_call_selector);
        functionIcons.put(4, R.drawable.message_plus_business_card_selector);
        functionIcons.put(5, R.drawable.message_plus_agenda_selector);
    }

    /**
     * Only the one-argument constructor sets this; every static helper takes its own Context
     * instead.
     */
    private Context context;

    public ChatUtils() {
    }

    public ChatUtils(Context context) {
        this.context = context;
    }

    /**
     * 切换面板时处理输入框焦点
     */
    public static void setSwitchClickListener(KPSwitchPanelLinearLayout switchPanel, View resetView, final EditText mInputEdit) {
        /**
         * 输入框焦点监听
         */
        KPSwitchConflictUtil.attach(switchPanel, resetView, mInputEdit, new KPSwitchConflictUtil.SwitchClickListener() {
            @Override
            public void onClickSwitch(boolean switchToPanel) {
                // Going to the panel drops focus from the input, and coming back requests focus so
                // the input becomes the active field again.
                if (switchToPanel) {
                    mInputEdit.clearFocus();
                } else {
                    mInputEdit.requestFocus();
                }
            }
        });
    }

    /**
     * 设置功能菜单布局的数据
     */
    public static void setupFunctions(final Context context, HorizontalGridView functionLayout) {
        // One item per configured name; its type is the array index, and both the icon lookup and
        // the click switch below key on it.
        List<FunctionMenuAdapter.FunctionItem> datas = new ArrayList<>();
        String[] functionNames = context.getResources().getStringArray(R.array.chat_function_names);
        for (int i = 0, count = functionNames.length; i < count; i++) {
            FunctionMenuAdapter.FunctionItem item = new FunctionMenuAdapter.FunctionItem();
            item.type = i;
            item.iconRes = functionIcons.get(i);
            item.name = functionNames[i];
            datas.add(item);
        }

        // Routes taps by type. Types 0 and 1 send the same photo broadcast, 2 sends the location
        // one and 3 the call one. Types 4 and 5 reach default and do nothing here. Other code
        // receives these broadcasts and acts on them.
        FunctionPageSelector selector = new FunctionPageSelector(context, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object object = parent.getItemAtPosition(position);
                if (object instanceof FunctionMenuAdapter.FunctionItem) {
                    FunctionMenuAdapter.FunctionItem item = (FunctionMenuAdapter.FunctionItem) object;
                    switch (item.type) {
                        case 0:
                        case 1:
                            context.sendBroadcast(new Intent("com.tordavan.library.chat.CHAT_ACTION_PERMISSION_REGISTER_PHOTO"));
                            break;
                        case 2:
                            context.sendBroadcast(new Intent("com.tordavan.library.chat.CHAT_ACTION_PERMISSION_REGISTER_LOCATION"));
                            break;
                        case 3:
                            context.sendBroadcast(new Intent("com.tordavan.library.chat.CHAT_ACTION_PERMISSION_REGISTER_CALLPHONE"));
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        functionLayout.setOnGridPageSelectedListener(selector);
        // With 8 items per page in 4 columns each page has two rows, so six configured functions
        // fit on one page.
        functionLayout.setPageCount(8);
        functionLayout.setNumColumns(4);
        functionLayout.setAdapterDatas(datas);
    }

    /**
     * 设置表情菜单布局数据
     */
    public static void setupSmileys(final Context context, HorizontalGridView smileLayout, final EditText inputEdit) {
        // Grid order follows the key-set iteration order of EmojiCodes.emojiCodes, so changing
        // that map's type can reorder the emojis.
        List<SmileyAdapter.Smiley> datas = new ArrayList<>();
        Set<Integer> codeKeys = EmojiCodes.emojiCodes.keySet();
        Iterator<Integer> keyIterator = codeKeys.iterator();
        int numSmiley = codeKeys.size();

        //得到emoji表情的ID列表
        for (int i = 0; i < numSmiley; i++) {
            // The loop runs exactly size() times, so next() is never called past the last key.
            int iconResId = keyIterator.next();
            SmileyAdapter.Smiley smiley = new SmileyAdapter.Smiley();
            smiley.iconResId = iconResId;
            datas.add(smiley);
            //每3行底下添加个删除键
            if ((i + 1) % 20 == 0) {
                SmileyAdapter.Smiley deleteSmiley = new SmileyAdapter.Smiley();
                deleteSmiley.iconResId = R.drawable.message_input_delete_btn;
                datas.add(deleteSmiley);
            }
        }

        SmileyPageSelector smileyPageSelector = new SmileyPageSelector(context, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object object = parent.getItemAtPosition(position);
                if (object instanceof SmileyAdapter.Smiley) {
                    int res = ((SmileyAdapter.Smiley) object).iconResId;
                    // The delete item is recognised by its resource id, not by its position, so it
                    // works on any page.
                    if (res == R.drawable.message_input_delete_btn) {
                        simulateDelKeyboard(inputEdit);
                    } else {
                        //插入的是表情的字符编码
                        String emojiCode = EmojiCodes.emojiCodes.get(res);
                        //将表情ID转换为drawable
                        Drawable drawable = context.getResources().getDrawable(res);
                        // A negative dimension is clamped to 0 for the bounds. A missing drawable
                        // skips setBounds but still goes into the ImageSpan.
                        int defaultIconSize = context.getResources().getDimensionPixelSize(R.dimen.chat_emoji_size);
                        if (drawable != null) {
                            drawable.setBounds(0, 0, defaultIconSize > 0 ? defaultIconSize : 0, defaultIconSize > 0 ? defaultIconSize : 0);
                        }
                        //定义一个ImageSpan
                        ImageSpan imageSpan = new ImageSpan(drawable);
                        // The span covers the whole code, so the code text shows as one image
                        // while the editable still holds the code characters that
                        // simulateDelKeyboard matches.
                        SpannableString spannableString = new SpannableString(emojiCode);
                        //设置替换的图片
                        spannableString.setSpan(imageSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        //在插入文本前,先得到光标位置,在光标所在的位置插入表情
                        int selectIndex = inputEdit.getSelectionStart();
                        Editable editable = inputEdit.getEditableText();
                        // The code is inserted at the selection start; any selected text stays and
                        // ends up after the inserted code.
                        editable.insert(selectIndex, spannableString);
                    }
                }
            }
        });
        smileLayout.setOnGridPageSelectedListener(smileyPageSelector);
        // 21 items per page in 7 columns gives three rows: 20 emojis plus the delete key.
        smileLayout.setPageCount(21);
        smileLayout.setNumColumns(7);
        smileLayout.setAdapterDatas(datas);
    }

    /**
     * 拨打电话对话框
     */
    public static void showCallPhoneDialog(final Context context, final String phone) {
        // The negative button has no listener and only dismisses the dialog. The positive one
        // starts ACTION_CALL, which places the call directly rather than opening the dialer, and
        // on Android needs the CALL_PHONE permission.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.chat_dialog_title_call_phone);
        // The phone string is passed as the format argument of the message resource, so that
        // resource must contain a placeholder for it.
        String message = context.getResources().getString(R.string.chat_dialog_message_call_phone, phone);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.chat_dialog_buttext_cancel, null);
        builder.setPositiveButton(R.string.chat_dialog_buttext_call_phone, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:".concat(phone)));
                context.startActivity(intent);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 选择图片方式对话框
     */
    public static void showPhotoSelector(final Context context, final PhotoPicker.CompressCallback callback) {
        // Both choices pass the same callback, so the caller gets a picture through
        // PhotoPicker.CompressCallback whichever source is chosen.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.chat_dialog_title_selector_photo);
        builder.setItems(R.array.chat_photo_items_dorrevex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Item 1 opens the gallery and every other index opens the camera, so this depends
                // on the order of R.array.chat_photo_items_dorrevex.
                boolean isPhotoItem = (i == 1);
                if (isPhotoItem) {
                    PhotoPicker.openPhoto(context, callback);
                } else {
                    PhotoPicker.startOpenCamera(context, callback);
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 是否切换发送与功能
     */
    public static void onSwitchFunctionButton(final EditText inputEdit, final View functionBtn, final View sendBtn) {
        inputEdit.addTextChangedListener(new TextWatcher() {
            // The flag starts true, matching an empty field, so the first text typed swaps the
            // buttons. Further typing leaves it false and plays no animation again.
            private boolean isEmpty = true;

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //do nothing
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //do nothing
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Becoming non-empty hides the function button and shows send. Only the
                // empty-to-non-empty transition animates, guarded by isEmpty.
                if (editable.length() > 0) {
                    if (isEmpty) {
                        Animation functionAnimOut = AnimationUtils.loadAnimation(functionBtn.getContext(), R.anim.slide_out_right_to_left);
                        functionBtn.setAnimation(functionAnimOut);
                        functionBtn.setVisibility(View.GONE);

                        Animation sendAnimIn = AnimationUtils.loadAnimation(sendBtn.getContext(), R.anim.slide_in_right_to_left);
                        sendBtn.setAnimation(sendAnimIn);
                        sendBtn.setVisibility(View.VISIBLE);
                    }
                    isEmpty = false;
                } else {
                    // This branch runs on every change that leaves the field empty, with no check
                    // of the previous state. Two changes in a row that both end empty replay the
                    // send-out and function-in animations.
                    isEmpty = true;
                    Animation sendAnimOut = AnimationUtils.loadAnimation(sendBtn.getContext(), R.anim.slide_out_left_to_right);
                    sendBtn.setAnimation(sendAnimOut);
                    sendBtn.setVisibility(View.GONE);

                    Animation functionAnimIn = AnimationUtils.loadAnimation(functionBtn.getContext(), R.anim.slide_in_left_to_right);
                    functionBtn.setAnimation(functionAnimIn);
                    functionBtn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Deletes the character before the cursor, or a whole emoji code when the text before the
     * cursor ends with ']'. The span from the last '[' to the cursor, trimmed, must be one of the
     * values in EmojiCodes.emojiCodes. For example, in "hi[ab]" with the cursor at the end, if
     * "[ab]" is a code all four characters go; otherwise only the ']' goes.
     */
    public static void simulateDelKeyboard(EditText inputEdit) {
        if (inputEdit != null) {
            int selectPtr = inputEdit.getSelectionStart();
            // A cursor at 0, or -1 when there is no selection, leaves nothing before it to delete.
            if (selectPtr <= 0) {
                return;
            }
            CharSequence text = inputEdit.getText();
            if (!TextUtils.isEmpty(text)) {
                // Only text before the cursor is examined; text after the cursor is never touched.
                CharSequence previews = text.subSequence(0, selectPtr);
                int len = previews.length();
                if (len > 0) {
                    Editable editable = inputEdit.getEditableText();
                    //判断是否是删除的是表情
                    if (previews.charAt(len - 1) == ']') {
                        String textBeforeCursor = previews.toString();
                        int startIndex = textBeforeCursor.lastIndexOf("[");
                        if (startIndex > -1) {
                            CharSequence subSequence = previews.subSequence(startIndex, len);
                            boolean isDelEmoji = EmojiCodes.emojiCodes.values().contains(subSequence.toString().trim());
                            if (isDelEmoji) {
                                editable.delete(startIndex, len);
                            } else {
                                // A bracketed segment that is not a known code is removed one
                                // character at a time, starting with the ']'.
                                editable.delete(len - 1, len);
                            }
                        } else {
                            editable.delete(len - 1, len);
                        }
                    } else {
                        //删除单个文字或符号
                        editable.delete(len - 1, len);
                    }
                }
            }
        }
    }

    /**
     * 菜单选择器
     */
    private static class FunctionPageSelector implements HorizontalGridView.PageSelectedListener<FunctionMenuAdapter.FunctionItem> {
        private final Context context;
        private final AdapterView.OnItemClickListener itemClickListener;
        /**
         * Created on the first non-empty page and then reused, with onResetDatas swapping in each
         * later page's items.
         */
        private FunctionMenuAdapter adapter;

        private FunctionPageSelector(Context context, AdapterView.OnItemClickListener itemClickListener) {
            this.context = context;
            this.itemClickListener = itemClickListener;
        }

        /**
         * Called per page with that page's slice of items; an empty slice leaves the grid
         * untouched. The transparent selector hides the default tap highlight on menu items.
         */
        @Override
        public void onPageSelected(GridView gridView, List<FunctionMenuAdapter.FunctionItem> datas, int positionOffset) {
            if (!datas.isEmpty()) {
                if (adapter == null) {
                    adapter = new FunctionMenuAdapter(context, datas);
                } else {
                    adapter.onResetDatas(datas);
                }
                gridView.setAdapter(adapter);
                gridView.setSelector(R.drawable.transparent);
                gridView.setOnItemClickListener(itemClickListener);
            }
        }
    }

    /**
     * 表情选择器
     */
    private static class SmileyPageSelector implements HorizontalGridView.PageSelectedListener<SmileyAdapter.Smiley> {
        private final Context context;
        private final AdapterView.OnItemClickListener itemClickListener;
        private SmileyAdapter adapter;

        private SmileyPageSelector(Context context, AdapterView.OnItemClickListener itemClickListener) {
            this.context = context;
            this.itemClickListener = itemClickListener;
        }

        /**
         * Works like the function selector, but uses the face background drawable as the tap
         * highlight for emoji cells.
         */
        @Override
        public void onPageSelected(GridView gridView, List<SmileyAdapter.Smiley> datas, int positionOffset) {
            if (!datas.isEmpty()) {
                if (adapter == null) {
                    adapter = new SmileyAdapter(context, datas);
                } else {
                    adapter.onResetDatas(datas);
                }
                gridView.setAdapter(adapter);
                gridView.setSelector(R.drawable.message_input_face_bg);
                gridView.setOnItemClickListener(itemClickListener);
            }
        }
    }

}
