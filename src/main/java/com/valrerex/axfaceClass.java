/*
 * Builds two-way lookup maps between face drawable resource ids and short face code strings, using
 * parallel arrays of ids and codes. The no-argument constructor loads both face sets into the same
 * maps. The Context constructor loads only one set, chosen by the application's getSex() value.
 * Callers then turn a code into an id with getFaceDrawableId or an id into a code with k2v.
 */
package com.valrerex;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class axfaceClass {
    /**
     * Paired by index with str_values_boy, so both arrays must keep the same length and order; for
     * example, index 0 maps title_img_huaixiao_dqq to "f001".
     */
    private int[] int_keys_boy=new int[]{
            R.drawable.title_img_huaixiao_dqq, R.drawable.title_img_se_dqq, R.drawable.title_img_ku_dqq, R.drawable.title_img_xuanzhuan_dqq, R.drawable.title_img_jianqian_dqq,
            R.drawable.title_img_xiaoyang_dqq, R.drawable.title_img_ganga_dqq, R.drawable.title_img_diaosi_dqq, R.drawable.title_img_bushufu_dqq, R.drawable.title_img_haobao_dqq,
            R.drawable.title_img_nanguo_dqq, R.drawable.title_img_bizui_dqq, R.drawable.title_img_piezhui_dqq, R.drawable.title_img_hanxiao_dqq, R.drawable.title_img_kaixin_dqq,
            R.drawable.title_img_tiaopi_dqq, R.drawable.title_img_yinxian_dqq, R.drawable.title_img_fanu_dqq, R.drawable.title_img_jingkong_dqq, R.drawable.title_img_wugu_dqq,
            R.drawable.title_img_baiyan_dqq, R.drawable.title_img_kelian_dqq, R.drawable.title_img_kun_dqq, R.drawable.title_img_fadai_dqq, R.drawable.anan_liuhan_dqq, R.drawable.anan_xia_dqq
            ,R.drawable.anan_deyi_dqq,R.drawable.anan_wandanle_dqq ,R.drawable.anan_xingfen_dqq  , R.drawable.anan_weixiao_dqq,
                R.drawable.anan_keai_dqq  , R.drawable.anan_ziya_dqq   , R.drawable.anan_fendou_dqq ,  R.drawable.anan_yun_dqq   , R.drawable.anan_yiwen_dqq ,  R.drawable.anan_zhouma_dqq
    };
    /**
     * Paired by index with str_values_girl; inserting or removing an entry here shifts every later
     * pairing.
     */
    private int[] int_keys_girl=new int[]{
            R.drawable.xinxin_kun_dqq, R.drawable.xinxin_chijing_dqq, R.drawable.xinxin_kaixin_dqq, R.drawable.xinxin_tiaopi_dqq, R.drawable.xinxin_dai_dqq,
            R.drawable.xinxin_fanu_dqq, R.drawable.xinxin_jingkong_dqq, R.drawable.xinxin_wugu_dqq, R.drawable.xinxin_haixiu_dqq, R.drawable.xinxin_kelian_dqq,
            R.drawable.xinxin_wandanle_dqq, R.drawable.xinxin_ku_dqq, R.drawable.xinxin_piezui_dqq, R.drawable.xinxin_hanxiao_dqq, R.drawable.xinxin_nanguo_dqq,
            R.drawable.xinxin_bizui_dqq, R.drawable.xinxin_caimi_dqq, R.drawable.xinxin_xiaoyang_dqq, R.drawable.xinxin_ganga_dqq, R.drawable.xinxin_qinqin_dqq,
            R.drawable.xinxin_shengbing_dqq, R.drawable.xinxin_zuichan_dqq, R.drawable.xinxin_daku_dqq, R.drawable.xinxin_huachi_dqq, R.drawable.xinxin_diaosi_dqq
            ,R.drawable.xinxin_baiyan_dqq ,R.drawable.xinxin_xia_dqq    ,R.drawable.xinxin_liuhan_dqq ,R.drawable.xinxin_xingfen_dqq  ,R.drawable.xinxin_weixiao_dqq ,
    R.drawable.xinxin_keai_dqq  ,R.drawable.xinxin_ziya_dqq ,R.drawable.xinxin_fendou_dqq  ,R.drawable.xinxin_yun_dqq ,R.drawable.xinxin_yiwen_dqq ,R.drawable.xinxin_zhouma_dqq
    };

    private String[] str_values_boy=new String[]{"f001","f002","f003","f004","f005","f006","f007","f008","f009","f010","f011",
            "f012","f100","f101","f102","f103","f104","f105","f106","f107","f108","f109","f110","f111","f112","f113","f114","f115","f116",
            "f117","f118","f119","f120","f121","f122","f123"};
    /**
     * These codes do not overlap the boy codes, so loading both sets never overwrites a code
     * entry.
     */
    private String[] str_values_girl=new String[]{"f013","f014","f015","f016","f017","f018","f019","f020","f021","f022","f023","f024",
            "f200","f201","f202","f203","f204","f205","f206","f207","f208","f209","f210","f211","f212","f213","f214","f215","f216",
            "f217","f218","f219","f220","f221","f222","f223"};
    /**
     * Read only by initdicMap(true), which gets the application context from it.
     */
    private Context signcontext;
    //建立字典
    public Map<Integer,String> dicMap_drawablekey=new HashMap<Integer,String>();
    /**
     * Reverse of dicMap_drawablekey, mapping code to drawable id. Both maps are filled in the same
     * loop iterations, so they hold the same pairs.
     */
    public Map<String,Integer> dicMap_imagenamekey=new HashMap<String,Integer>();

    /**
     * Loads both sets, so any code from either array resolves whatever the user's sex.
     */
    public axfaceClass() {
        initdicMap(false);
    }
    /**
     * The context's application object must be JY_11dwApplication, or the cast in initdicMap
     * throws ClassCastException.
     */
    public axfaceClass(Context context) {
        signcontext = context;
        initdicMap(true);
    }
    //通过face名,取得face图片ID
    public int getFaceDrawableId(String facename){
        // Stays 0 for an unknown name. get returns null, unboxing it into int throws
        // NullPointerException, and the empty catch swallows it. So "f001" yields its drawable id,
        // while an unlisted name yields 0.
        int signid =0;
        try
        {
            signid = dicMap_imagenamekey.get(facename);
        }catch(Exception ex){;}
        return signid;
    }
    //通过key取value
    public String k2v(int k)
    {
        // Returns null for an id that was never loaded, including ids from the set the Context
        // constructor skipped.
        return dicMap_drawablekey.get(k);
    }

    //初始化字典
    private void initdicMap(boolean sexornot)
    {
        if (!sexornot)
        {
            // Uses the id array's length to index the code array, so a shorter code array would
            // throw ArrayIndexOutOfBoundsException.
            for (int i=0;i<int_keys_boy.length;i++)
            {
                int ikey=int_keys_boy[i];
                String stringvalue=str_values_boy[i];
                dicMap_drawablekey.put(ikey,stringvalue);
                dicMap_imagenamekey.put(stringvalue, ikey);
            }
            for (int i=0;i<int_keys_girl.length;i++)
            {
                int ikey=int_keys_girl[i];
                String stringvalue=str_values_girl[i];
                dicMap_drawablekey.put(ikey,stringvalue);
                dicMap_imagenamekey.put(stringvalue, ikey);
            }
        }
        else
        {
            // With no context both maps stay empty, so later lookups return 0 or null instead of
            // failing here.
            if (signcontext==null){
                Log.e("axfaceClass","context is null ");
            }
            else {
                Context applicationcontext = signcontext.getApplicationContext();
                JY_11dwApplication passVariables = ((JY_11dwApplication) applicationcontext);
                // Only the exact string "2" selects the girl set and any other value loads the boy
                // set; a null return from getSex() throws on equals.
                if (passVariables.getSex().equals("2"))
                {
                    for (int i = 0; i < int_keys_girl.length; i++) {
                        int ikey = int_keys_girl[i];
                        String stringvalue = str_values_girl[i];
                        dicMap_drawablekey.put(ikey, stringvalue);
                        dicMap_imagenamekey.put(stringvalue, ikey);
                    }
                }
                else
                {
                    for (int i = 0; i < int_keys_boy.length; i++) {
                        int ikey = int_keys_boy[i];
                        String stringvalue = str_values_boy[i];
                        dicMap_drawablekey.put(ikey, stringvalue);
                        dicMap_imagenamekey.put(stringvalue, ikey);
                    }
                }

            }
        }

    }
}
