/*
 * Adapts a list of NewSDKBean feed entries into RecyclerView rows of several layouts. getLayoutId
 * picks a layout from the entry's last-read flag, its atype and how many covers it has. That
 * layout id then comes back as the view type, which createViewHolderByType maps to a holder and
 * bindItem switches on. bindItem rewrites cover URLs with a size suffix, hands them to
 * ImageLoader, then fills the shared text fields through bindCommonFields. Holder click handlers
 * report to the FeedItemListener given to setListener and use the fragment, context and items
 * fields inherited from BaseAdapter.
 */
package com.ixnevo.flow.rozfeed.view;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnevo.flow.R;
import com.ixnevo.flow.common.image.ImageLoader;
import com.ixnevo.flow.common.click.ClickListenerWrapper;
import com.ixnevo.flow.common.base.BaseAdapter;
import com.ixnevo.flow.common.base.BaseViewHolder;
import com.ixnevo.flow.common.util.DisplayUtils;
import com.ixnevo.flow.net.entities.NewSDKBean;
import com.ixnevo.flow.rozfeed.FeedColors;
import com.ixnevo.flow.rozfeed.listener.FeedItemListener;

import java.util.List;

public class FeedAdapter extends BaseAdapter {
    /**
     * May stay null, and every click site checks it before calling. Holders read this field when a
     * click happens, so calling setListener after holders exist still takes effect.
     */
    private FeedItemListener listener;

    /**
     * The viewType here is a layout resource id, because getLayoutId returns layout ids and
     * createViewHolderByType compares against them.
     */
    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        return createViewHolderByType(itemView, viewType);
    }

    /**
     * Every element of the data list must be a NewSDKBean and every holder a BaseViewHolder, or
     * these casts throw ClassCastException.
     */
    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object data, int pos) {
        bindItem((BaseViewHolder) holder, (NewSDKBean) data, pos);
    }

    /**
     * The list goes to BaseAdapter, and getLayoutId reads it back through the inherited items
     * field.
     */
    public FeedAdapter(Fragment fragment, List datas) {
        super(fragment, datas);
    }

    public void setListener(FeedItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId(int position) {
        int layoutId;

        // The last-read marker is checked first, so it wins whatever its atype or covers are.
        if (items.get(position).isLastReadItem()) {
            layoutId = R.layout.rozfeed_item_last_read;
        } else {
            // Only atype 0 entries are sized by cover count. getCovers() must not be null here,
            // because this method has no try block.
            if (items.get(position).getAtype() == 0) {
                // For example, 3 covers give type3, 7 covers give type5, and 0 covers fall through
                // to the empty layout.
                int imgCount = items.get(position).getCovers().size();
                if (imgCount == 1) {
                    layoutId = R.layout.rozfeed_pgc_item_type1;
                } else if (imgCount == 2) {
                    layoutId = R.layout.rozfeed_pgc_item_type2;
                } else if (imgCount == 3) {
                    layoutId = R.layout.rozfeed_pgc_item_type3;
                } else if (imgCount == 4) {
                    layoutId = R.layout.rozfeed_pgc_item_type4;
                } else if (imgCount >= 5) {
                    layoutId = R.layout.rozfeed_pgc_item_type5;
                } else {
                    layoutId = R.layout.rozfeed_pgc_item_empty;
                }
            } else {
                // Any non-zero atype gets the empty layout, which becomes a DefaultHolder that
                // bindItem leaves unbound.
                layoutId = R.layout.rozfeed_pgc_item_empty;
            }
        }
        return layoutId;
    }

    /**
     * Anything that is not one of the five cover layouts or the last-read layout, including the
     * empty layout, gets a DefaultHolder.
     */
    public BaseViewHolder createViewHolderByType(View itemView, int viewType) {
        if (viewType == R.layout.rozfeed_pgc_item_type1) {
            return new Type1Holder(itemView);
        } else if (viewType == R.layout.rozfeed_pgc_item_type2) {
            return new Type2Holder(itemView);
        } else if (viewType == R.layout.rozfeed_pgc_item_type3) {
            return new Type3Holder(itemView);
        } else if (viewType == R.layout.rozfeed_pgc_item_type4) {
            return new Type4Holder(itemView);
        } else if (viewType == R.layout.rozfeed_pgc_item_type5) {
            return new Type5Holder(itemView);
        } else if (viewType == R.layout.rozfeed_item_last_read) {
            return new LastReadHolder(itemView);
        } else {
            return new DefaultHolder(itemView);
        }
    }

    /**
     * DefaultHolder and LastReadHolder match no branch, so nothing is bound for them here. In each
     * branch the item is stored on the holder for its click handler, and bindCommonFields runs
     * outside the try, so text is filled even when cover loading throws.
     */
    public void bindItem(BaseViewHolder holder, NewSDKBean item, int position) {
        if (holder.getItemViewType() == R.layout.rozfeed_pgc_item_type1) {
            Type1Holder typeHolder = (Type1Holder) holder;
            typeHolder.item = item;
            try {
                // replace the four characters before the extension with the wanted size suffix
                String coverURI = item.getCovers().get(0).getUrl();
                // For a/b/pic1234.png the last dot is at 11, so substring(0, 7) keeps a/b/pic and
                // the result is a/b/pic-360.png. With no dot, lastIndexOf returns -1, substring
                // throws, and the catch prints it without loading the cover.
                int index = coverURI.lastIndexOf(".");
                String coverURIStr = coverURI.substring(0, index - 4) + "-360" + coverURI.substring(index);
                ImageLoader.with(fragment)
                        .loadWithPlaceholder(coverURIStr, typeHolder.coverView1,
                                R.color.grey_e3);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            bindCommonFields(typeHolder, item);
        } else if (holder.getItemViewType() == R.layout.rozfeed_pgc_item_type2) {
            Type2Holder typeHolder = (Type2Holder) holder;
            typeHolder.item = item;
            try {
                // Both URLs are rewritten before either load starts, so if the second cover is
                // missing or malformed, neither image is requested. Both covers get the -290
                // suffix.
                String coverURI1 = item.getCovers().get(0).getUrl();
                int index1 = coverURI1.lastIndexOf(".");
                String coverURIStr1 = coverURI1.substring(0, index1 - 4) + "-290" + coverURI1.substring(index1);

                String coverURI2 = item.getCovers().get(1).getUrl();
                int index2 = coverURI2.lastIndexOf(".");
                String coverURIStr2 = coverURI2.substring(0, index2 - 4) + "-290" + coverURI2.substring(index2);

                ImageLoader.with(fragment)
                        .loadWithPlaceholder(coverURIStr1, typeHolder.coverView1,
                                R.color.grey_e3);
                ImageLoader.with(fragment)
                        .loadWithPlaceholder(coverURIStr2, typeHolder.coverView2,
                                R.color.grey_e3);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            bindCommonFields(typeHolder, item);
        } else if (holder.getItemViewType() == R.layout.rozfeed_pgc_item_type3) {
            Type3Holder typeHolder = (Type3Holder) holder;
            typeHolder.item = item;
            try {
                // The first cover gets the -400 suffix and the other two get -216.
                String coverURI1 = item.getCovers().get(0).getUrl();
                int index1 = coverURI1.lastIndexOf(".");
                String coverURIStr1 = coverURI1.substring(0, index1 - 4) + "-400" + coverURI1.substring(index1);

                String coverURI2 = item.getCovers().get(1).getUrl();
                int index2 = coverURI2.lastIndexOf(".");
                String coverURIStr2 = coverURI2.substring(0, index2 - 4) + "-216" + coverURI2.substring(index2);

                String coverURI3 = item.getCovers().get(2).getUrl();
                int index3 = coverURI3.lastIndexOf(".");
                String coverURIStr3 = coverURI3.substring(0, index3 - 4) + "-216" + coverURI3.substring(index3);

                ImageLoader.with(fragment)
                        .loadWithPlaceholder(coverURIStr1, typeHolder.coverView1,
                                R.color.grey_e3);
                ImageLoader.with(fragment)
                        .loadWithPlaceholder(coverURIStr2, typeHolder.coverView2,
                                R.color.grey_e3);
                ImageLoader.with(fragment)
                        .loadWithPlaceholder(coverURIStr3, typeHolder.coverView3,
                                R.color.grey_e3);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            bindCommonFields(typeHolder, item);
        } else if (holder.getItemViewType() == R.layout.rozfeed_pgc_item_type4) {
            Type4Holder typeHolder = (Type4Holder) holder;
            typeHolder.item = item;
            try {
                // Only covers 0 and 3 are rewritten to -216. Covers 1 and 2 are passed to the
                // loader with their URL unchanged. The loads run in order, so an exception partway
                // through leaves the earlier requests already made.
                String coverURI1 = item.getCovers().get(0).getUrl();
                int index1 = coverURI1.lastIndexOf(".");
                String coverURIStr1 = coverURI1.substring(0, index1 - 4) + "-216" + coverURI1.substring(index1);

                String coverURI4 = item.getCovers().get(3).getUrl();
                int index4 = coverURI4.lastIndexOf(".");
                String coverURIStr4 = coverURI4.substring(0, index4 - 4) + "-216" + coverURI4.substring(index4);
                ImageLoader.with(fragment)
                        .loadWithPlaceholder(coverURIStr1, typeHolder.coverView1,
                                R.color.grey_e3);
                ImageLoader.with(fragment)
                        .loadWithPlaceholder(item.getCovers().get(1).getUrl(), typeHolder.coverView2,
                                R.color.grey_e3);
                ImageLoader.with(fragment)
                        .loadWithPlaceholder(item.getCovers().get(2).getUrl(), typeHolder.coverView3,
                                R.color.grey_e3);
                ImageLoader.with(fragment)
                        .loadWithPlaceholder(coverURIStr4, typeHolder.coverView4,
                                R.color.grey_e3);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            bindCommonFields(typeHolder, item);
        } else if (holder.getItemViewType() == R.layout.rozfeed_pgc_item_type5) {
            Type5Holder typeHolder = (Type5Holder) holder;
            typeHolder.item = item;
            try {
                // Same pattern as type4, plus cover 4 loaded unchanged. Covers after index 4 are
                // never shown, even though any count of 5 or more selects this layout.
                String coverURI1 = item.getCovers().get(0).getUrl();
                int index1 = coverURI1.lastIndexOf(".");
                String coverURIStr1 = coverURI1.substring(0, index1 - 4) + "-216" + coverURI1.substring(index1);

                String coverURI4 = item.getCovers().get(3).getUrl();
                int index4 = coverURI4.lastIndexOf(".");
                String coverURIStr4 = coverURI4.substring(0, index4 - 4) + "-216" + coverURI4.substring(index4);

                ImageLoader.with(fragment)
                        .loadWithPlaceholder(coverURIStr1, typeHolder.coverView1,
                                R.color.grey_e3);
                ImageLoader.with(fragment)
                        .loadWithPlaceholder(item.getCovers().get(1).getUrl(), typeHolder.coverView2,
                                R.color.grey_e3);
                ImageLoader.with(fragment)
                        .loadWithPlaceholder(item.getCovers().get(2).getUrl(), typeHolder.coverView3,
                                R.color.grey_e3);
                ImageLoader.with(fragment)
                        .loadWithPlaceholder(coverURIStr4, typeHolder.coverView4,
                                R.color.grey_e3);
                ImageLoader.with(fragment)
                        .loadWithPlaceholder(item.getCovers().get(4).getUrl(), typeHolder.coverView5,
                                R.color.grey_e3);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            bindCommonFields(typeHolder, item);
        }

    }

    /**
     * getAuthor() must be non-null, since its nickname and avatar are read without a check.
     */
    private void bindCommonFields(BaseItemHolder typeHolder, NewSDKBean item) {
        typeHolder.titleView.setText(item.getTitle());
        // Clicks call setRead(true), so a recycled row bound again for a clicked item keeps the
        // gray title.
        typeHolder.titleView.setTextColor(item.isRead() ? Color.GRAY : ContextCompat.getColor(context, R.color.black_30));
        typeHolder.timeView.setText(item.getDisplayTime());
        typeHolder.authorView.setText(item.getAuthor().getNickname());
        // A count of 0 gives empty text and an INVISIBLE icon that still keeps its space. A count
        // of 12 shows "12" with the icon visible.
        String commentCount = item.getCommentCount() == 0 ? "" : item.getCommentCount() + "";
        if (TextUtils.isEmpty(commentCount)) {
            typeHolder.commentIcon.setVisibility(View.INVISIBLE);
        } else {
            typeHolder.commentIcon.setVisibility(View.VISIBLE);
        }
        typeHolder.commentCountView.setText(commentCount);
        // A null or empty avatar makes TextUtils.isEmpty true and removes the view with GONE.
        // Visibility is set in both branches because a recycled holder may carry the previous
        // row's state.
        if (!TextUtils.isEmpty(item.getAuthor().getAvatar())) {
            typeHolder.avatarView.setVisibility(View.VISIBLE);
            ImageLoader.with(fragment).load(item.getAuthor().getAvatar(), typeHolder.avatarView);
        } else {
            typeHolder.avatarView.setVisibility(View.GONE);
        }

    }

    /**
     * Looks up no views and is never bound, so empty-layout rows show only what their layout
     * declares.
     */
    private class DefaultHolder extends BaseViewHolder {

        DefaultHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Its single image view iv_photo1 receives cover 0.
     */
    class Type1Holder extends BaseItemHolder {

        ImageView coverView1;

        Type1Holder(View itemView) {
            super(itemView);
            coverView1 = itemView.findViewById(R.id.iv_photo1);
        }
    }

    /**
     * iv_photo1 and iv_photo2 receive covers 0 and 1.
     */
    class Type2Holder extends BaseItemHolder {

        ImageView coverView1;
        ImageView coverView2;

        Type2Holder(View itemView) {
            super(itemView);
            coverView1 = itemView.findViewById(R.id.iv_photo1);
            coverView2 = itemView.findViewById(R.id.iv_photo2);
        }

    }

    /**
     * iv_photo1 takes the -400 cover, and iv_photo2 and iv_photo3 take the -216 ones.
     */
    class Type3Holder extends BaseItemHolder {

        ImageView coverView1;
        ImageView coverView2;
        ImageView coverView3;

        Type3Holder(View itemView) {
            super(itemView);
            coverView1 = itemView.findViewById(R.id.iv_photo1);
            coverView2 = itemView.findViewById(R.id.iv_photo2);
            coverView3 = itemView.findViewById(R.id.iv_photo3);
        }
    }

    /**
     * Cover n is loaded into iv_photo(n+1) for n from 0 to 3.
     */
    class Type4Holder extends BaseItemHolder {

        ImageView coverView1;
        ImageView coverView2;
        ImageView coverView3;
        ImageView coverView4;

        Type4Holder(View itemView) {
            super(itemView);
            coverView1 = itemView.findViewById(R.id.iv_photo1);
            coverView2 = itemView.findViewById(R.id.iv_photo2);
            coverView3 = itemView.findViewById(R.id.iv_photo3);
            coverView4 = itemView.findViewById(R.id.iv_photo4);
        }
    }

    /**
     * Cover n is loaded into iv_photo(n+1) for n from 0 to 4.
     */
    class Type5Holder extends BaseItemHolder {

        ImageView coverView1;
        ImageView coverView2;
        ImageView coverView3;
        ImageView coverView4;
        ImageView coverView5;

        Type5Holder(View itemView) {
            super(itemView);
            coverView1 = itemView.findViewById(R.id.iv_photo1);
            coverView2 = itemView.findViewById(R.id.iv_photo2);
            coverView3 = itemView.findViewById(R.id.iv_photo3);
            coverView4 = itemView.findViewById(R.id.iv_photo4);
            coverView5 = itemView.findViewById(R.id.iv_photo5);
        }
    }

    /**
     * Every type1 to type5 layout must contain lay_root and iv_dislike, since their click
     * listeners are attached without null checks.
     */
    class BaseItemHolder extends BaseViewHolder {
        ViewGroup rootLayout;
        TextView titleView;
        TextView authorView;
        TextView timeView;
        ImageView dislikeButton;

        ImageView avatarView;
        TextView commentCountView;
        ImageView commentIcon;

        /**
         * bindItem assigns this on every bind, and the click handler reads it at click time, so
         * clicks report the entry the row currently shows.
         */
        NewSDKBean item;

        BaseItemHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.lay_root);
            titleView = itemView.findViewById(R.id.tv_title);
            authorView = itemView.findViewById(R.id.tv_author);
            timeView = itemView.findViewById(R.id.tv_time);
            dislikeButton = itemView.findViewById(R.id.iv_dislike);

            avatarView = itemView.findViewById(R.id.iv_avatar);
            commentCountView = itemView.findViewById(R.id.tv_item_comment_count);
            commentIcon = itemView.findViewById(R.id.iv_item_comment);

            // One listener serves both the row and the dislike button and tells them apart by view
            // id.
            View.OnClickListener listener = new ClickListenerWrapper(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taken at click time. It can be RecyclerView.NO_POSITION (-1) while a layout
                    // pass is pending, and it is passed on unchanged.
                    int pos = getAdapterPosition();
                    int id = v.getId();
                    if (id == R.id.lay_root) {
                        if (FeedAdapter.this.listener != null)
                            FeedAdapter.this.listener.onArticleClick(item, pos);
                        // The title turns gray at once, and setRead(true) makes later binds
                        // through bindCommonFields keep that color.
                        titleView.setTextColor(Color.GRAY);
                        item.setRead(true);
                    } else if (id == R.id.iv_dislike) {
                        if (FeedAdapter.this.listener != null)
                            FeedAdapter.this.listener.onDislikeClick(v, item, pos);
                    }
                }
            });
            rootLayout.setOnClickListener(listener);
            dislikeButton.setOnClickListener(listener);
        }
    }

    /**
     * Styling is decided once, in the constructor, from FeedColors. Recycled holders keep it, and
     * later FeedColors changes reach only newly created holders.
     */
    class LastReadHolder extends BaseViewHolder {
        FrameLayout lastReadItem;
        RelativeLayout lastReadContainer;
        TextView lastReadText;
        ImageView refreshImage;

        LastReadHolder(View itemView) {
            super(itemView);
            lastReadItem = itemView.findViewById(R.id.last_read_item);
            lastReadContainer = itemView.findViewById(R.id.rl_last_read);
            lastReadText = itemView.findViewById(R.id.last_read_text);
            refreshImage = itemView.findViewById(R.id.img_refresh);
            // When the solid color equals the resource default, the layout's own background stays.
            // Otherwise a drawable with a 4dp corner radius and a 1dp stroke in accentColor
            // replaces it.
            if (FeedColors.lastReadSolidColor != ContextCompat.getColor(context, R.color.last_read_solid)) {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(FeedColors.lastReadSolidColor);
                drawable.setCornerRadius(DisplayUtils.dp2px(context, 4.0F));
                drawable.setStroke(DisplayUtils.dp2px(context, 1.0F), FeedColors.accentColor);
                lastReadContainer.setBackground(drawable);
            }
            // A non-red accent recolors the text and hides the refresh icon.
            if (FeedColors.accentColor != ContextCompat.getColor(context, R.color.red)) {
                lastReadText.setTextColor(FeedColors.accentColor);
                refreshImage.setVisibility(View.GONE);
            }
            // Tapping the marker asks the listener to refresh. The outer listener field is read at
            // click time, so it may be set after this holder is built.
            lastReadItem.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
            }));
        }
    }
}
