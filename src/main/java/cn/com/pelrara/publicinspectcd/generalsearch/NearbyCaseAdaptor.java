/*
 * Binds a list of public POI records into case-style list rows, each showing name, update time,
 * description, address and an optional photo grid. getView inflates or recycles a row and stores
 * the current PublicPOIBO in the tags of the share icon and the photo grid. The click listeners
 * read the record back from those tags, so a recycled row always acts on the item it was last
 * bound to. Tapping a photo opens the local file or downloads it first through mediaDownload;
 * tapping share builds a ShareBO with createShareBoFromReportBo and starts ShareActivity.
 */
package cn.com.pelrara.publicinspectcd.generalsearch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.data.PublicPOIBO;
import cn.com.pelrara.publicinspectcd.multimedia.MediaDownloadTask;
import cn.com.pelrara.publicinspectcd.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspectcd.mycase.CaseDAO;
import cn.com.pelrara.publicinspectcd.share.ShareActivity;
import cn.com.pelrara.publicinspectcd.share.ShareBO;
import cn.com.pelrara.publicinspectcd.util.FileUtil;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.widget.XGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NearbyCaseAdaptor extends BaseAdapter
{
  private static final String TAG = "[NearbyCaseAdaptor]";

  protected Context context;
  /**
   * Backing list read directly by getCount and getItem; the caller's list is stored as given, so
   * its changes appear once the list view refreshes.
   */
  private List<PublicPOIBO> mData;


  @Override
  public int getCount()
  {
    return mData.size();
  }

  @Override
  public PublicPOIBO getItem(int position)
  {
    return mData.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    // Every row reports id 0, so item ids cannot tell rows apart.
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder holder;
    // A new row caches its child views in a ViewHolder kept as the view tag; the share listener is
    // attached only here, once per inflated view, and finds its record through the tag refreshed
    // on each bind.
    if (convertView == null)
    {
      holder = new ViewHolder();
      convertView = LayoutInflater.from(context).inflate(R.layout.case_list_item, null);
      holder.img_type = (ImageView) convertView.findViewById(R.id.case_list_item_type_img);
      holder.txt_type = (TextView) convertView.findViewById(R.id.case_list_item_typename_txt);
      holder.img_share = (ImageView) convertView.findViewById(R.id.case_list_item_share_img);
      holder.txt_time = (TextView) convertView.findViewById(R.id.case_list_item_eventTime_txt);
      holder.txt_content = (TextView) convertView.findViewById(R.id.case_list_item_content_txt);
      holder.llt_response = (LinearLayout) convertView.findViewById(R.id.case_list_item_response_llt);
      holder.txt_response = (TextView) convertView.findViewById(R.id.case_list_item_response_txt);
      holder.img_state = (ImageView) convertView.findViewById(R.id.case_list_item_state_img);
      holder.txt_state = (TextView) convertView.findViewById(R.id.case_list_item_statename_txt);
      holder.grid_media = (XGridView) convertView.findViewById(R.id.img_gallery);
      convertView.setTag(holder);
      setShareImgClickListener(convertView);
    }
    else
    {
      holder = (ViewHolder) convertView.getTag();
    }

    PublicPOIBO POIBO = getItem(position);
    // Refreshed on every bind so the share listener attached at inflation uses this position's
    // record, not the one a recycled view showed before.
    holder.img_share.setTag(POIBO);
    holder.txt_time.setText(POIBO.getLastUpdateTime());
    holder.txt_content.setText(POIBO.getDetailDesp());
    holder.txt_response.setText(POIBO.getAddress());
    holder.llt_response.setVisibility(View.VISIBLE);
    holder.llt_response.setBackgroundColor(context.getResources().getColor(R.color.white));
    holder.txt_type.setText(POIBO.getPOIName());
    holder.txt_state.setText(CaseDAO.getStateName(3));
    holder.txt_state.setVisibility(View.GONE);

    // Hidden first because a recycled row may still show the previous item's photos; it is shown
    // again only when this record has at least one photo.
    holder.grid_media.setVisibility(View.GONE);

    if (POIBO.getPhotoLists() != null && POIBO.getPhotoLists().size() > 0)
    {
      // A fresh image adapter is built on each bind for this record, given the loading drawable.
      CGCaseImgAdapter imgAdapter = new CGCaseImgAdapter(context, POIBO, R.drawable.pic_loading_mini);

      holder.grid_media.setAdapter(imgAdapter);
      holder.grid_media.setSelector(new ColorDrawable(Color.TRANSPARENT));
      holder.grid_media.setTag(POIBO);
      holder.grid_media.setVisibility(View.VISIBLE);
      setGalleryClickListener(holder.grid_media);
    }

    holder.img_type.setImageResource(R.drawable.icon_anjian);

    return convertView;
  }

  private void setGalleryClickListener(XGridView view)
  {
    view.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        PublicPOIBO poiBO = (PublicPOIBO) parent.getTag();
        // Only photos are counted, so a position below this count opens a photo; for example, with
        // 3 photos, positions 0 to 2 open media.
        int imgMax = (poiBO.getPhotoLists() == null ? 0 : poiBO.getPhotoLists().size());
        int voiceMax = 0;
        int videoMax = 0;

        ((CGCaseImgAdapter) ((XGridView) parent).getAdapter()).setSelectPos(position);
        ((CGCaseImgAdapter) ((XGridView) parent).getAdapter()).notifyDataSetChanged();

        if (position < imgMax)
        {
          try
          {
            // A missing photo entry or path throws NullPointerException, which is caught below and
            // only logged.
            String  localPath = poiBO.getPhotoLists().get(position).getFile();
            String httpPath =  poiBO.getPhotoLists().get(position).getHttpPath();
            mediaDownload( localPath,httpPath);

          }
          catch (NullPointerException ex)
          {
            Logger.error(TAG, "click photo item", ex);
          }
        }
        else if (position < imgMax + voiceMax)
        {
          int i = position - imgMax;
        }
        else if (position < imgMax + voiceMax + videoMax)
        {
          int i = position - imgMax - voiceMax;
        }
      }
    });
  }
  /**
   * 多媒体下载文件
   */
  private void mediaDownload(String path, String httpParam) {
    // An existing local file is opened at once; otherwise a MediaDownloadTask fetches httpParam
    // into path and opens the same File on success, or shows a short toast on failure.
    final File file = new File(path);
    if (file.exists())
      FileUtil.openMedia(context, file);
    else {
      MediaDownloadTask mediadownload = new MediaDownloadTask(context);
      mediadownload.setOnDownloadSuccessListener(new MediaDownloadTask.OnDownloadSuccessListener() {
        @Override
        public void doWhenDownloadSuccess() {
          FileUtil.openMedia(context, file);
        }
      });
      mediadownload.setOnDownloadFailListener(new MediaDownloadTask.OnDownloadFailListener() {
        @Override
        public void doWhenDownloadFail() {
          Toast.makeText(context, "下载多媒体失败", Toast.LENGTH_SHORT).show();
        }
      });
      // The remote path goes first and the local destination second; the success callback opens
      // the File captured above, so both must name the same location.
      mediadownload.execute(new String[] { httpParam, path });
    }
  }
  private void setShareImgClickListener(View v)
  {
    v.findViewById(R.id.case_list_item_share_img).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        PublicPOIBO bo = (PublicPOIBO) v.getTag();
        ShareBO shareBO = createShareBoFromReportBo(bo);
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("ShareBO", shareBO);
        context.startActivity(intent);
      }
    });
  }

  public ShareBO createShareBoFromReportBo(PublicPOIBO bo)
  {
    // Local and remote paths are filled in the same order, so index i in both lists describes the
    // same photo; with no photos both stay empty.
    ArrayList<String> picList = new ArrayList<String>();
    ArrayList<String> picHttpList = new ArrayList<String>();

    List<MultimediaBO> multimediaBOs = bo.getPhotoLists();

    if (multimediaBOs != null && multimediaBOs.size() > 0)
    {
      for (MultimediaBO mbo : multimediaBOs)
      {
        String filepath = mbo.getFile();
        picList.add(filepath);
        picHttpList.add(mbo.getHttpPath());
      }
    }

    // The share text is the configured title in corner brackets followed by the description, e.g.
    // title "A" and description "B" give "【A】B".
    return new ShareBO(picList, picHttpList, "【" + SysConfig.getTitle() + "】" + bo.getDetailDesp(), "", "");
  }

  public NearbyCaseAdaptor(Context context, List<PublicPOIBO> mData)
  {
    this.context = context;
    this.mData = mData;
  }

  public Context getContext()
  {
    return context;
  }

  public void setContext(Context context)
  {
    this.context = context;
  }

  public List<PublicPOIBO> getmData()
  {
    return mData;
  }

  public void setmData(List<PublicPOIBO> mData)
  {
    this.mData = mData;
  }

  /**
   * Leaves context and data null, so setContext and setmData must be called before the adapter is
   * attached, since getCount and getView use both.
   */
  public NearbyCaseAdaptor()
  {

  }

  class ViewHolder
  {
    ImageView img_type;
    TextView txt_type;
    ImageView img_share;
    TextView txt_time;
    TextView txt_content;
    LinearLayout llt_response;
    TextView txt_response;
    ImageView img_state;
    TextView txt_state;
    XGridView grid_media;
  }

}
