/*
 * Maps a business-object name and a result format to a new parser that implements IBoListAssemler,
 * whose getBoList then turns the server reply into a list. Only the two POI names have a JSON
 * parser. Every other name handled here yields a parser for TYPE_XML and null for TYPE_JSON. An
 * unsupported format or an unknown name throws an Exception. A new parser is built on each call
 * because the handlers keep parse state and a list that grows with every parse.
 */
package cn.com.pelrara.publicinspectcd.util.netaccess.resultresolve;

import cn.com.pelrara.publicinspectcd.survey.SurveyInfoDataSAXHandler;
import cn.com.pelrara.publicinspectcd.survey.SurveyListDataSAXHandler;
import cn.com.pelrara.publicinspectcd.survey.SurveyResultDataSAXHandler;
import cn.com.pelrara.publicinspectcd.util.netaccess.CommonResult;

import com.baidu.mapapi.map.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * BOListFactory 根据 boName 和结果类型生成实现了 IBoListAssemler 接口的解析对象。
 */

public class BOListFactory {
	/**
	 * Created lazily by getInstance; getBoListAssembler is static and does not use this instance.
	 */
	private static BOListFactory instance = null;

	private BOListFactory() {
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static BOListFactory getInstance() {
		if (null == instance) {
			instance = new BOListFactory();
		}
		return instance;
	}

	/**
	 * boName is compared with case-sensitive equals, so a null boName throws NullPointerException
	 * before any branch is taken. A name differing only in case falls through to the final throw.
	 * A null rType fails at the switch. A null return means the name is handled but has no parser
	 * for that format, and callers must check for it.
	 */
	public static IBoListAssemler getBoListAssembler(String boName, CommonResult.RESULT_TYPE rType) throws Exception {
		IBoListAssemler iBoListAssemler = null;
		if (boName.equals("publicPOIData")) {
			switch (rType) {
			case TYPE_XML:
				// A fresh empty list is made on each call and handed to the POI XML handler to
				// collect into.
				List<OverlayItem> items = new ArrayList<OverlayItem>();
				iBoListAssemler = new PoiSAXHandler.POIDataSAXHandler(items);
				break;

			case TYPE_JSON:
				iBoListAssemler = new PoiJsonParser.POIDataJsonParser();
				break;

			default:
				throw new Exception("错误的RESULT_TYPE" + rType);
			}

		} else if (boName.equals("publicPOIDataNums")) {
			switch (rType) {
			case TYPE_XML:
				iBoListAssemler = new PoiSAXHandler.POINumsSAXHandler();
				break;

			case TYPE_JSON:
				iBoListAssemler = new PoiJsonParser.POINumsJsonParser();
				break;

			default:
				throw new Exception("错误的RESULT_TYPE" + rType);
			}

		} else if (boName.equals("PublicReportBO")) {
			switch (rType) {
			case TYPE_XML:
				// Passing null makes the report handler create its own empty list, so each call
				// starts with no reports.
				iBoListAssemler = new CaseBasicDataSAXHandler(null);
				break;

			case TYPE_JSON:
				// A known name with no JSON parser returns null here rather than throwing, unlike
				// a format outside TYPE_XML and TYPE_JSON.
				iBoListAssemler = null;
				break;

			default:
				throw new Exception("错误的RESULT_TYPE" + rType);
			}
		} else if (boName.equals("PublicTaskListBO")) {
			switch (rType) {
			case TYPE_XML:
				iBoListAssemler = new TaskListDataSAXHandler(null);
				break;

			case TYPE_JSON:
				iBoListAssemler = null;
				break;

			default:
				throw new Exception("错误的RESULT_TYPE" + rType);
			}
		} else if (boName.equals("PublicChartBO")) {
			switch (rType) {
			case TYPE_XML:
				iBoListAssemler = new StatDataSAXHandler(null);
				break;

			case TYPE_JSON:
				iBoListAssemler = null;
				break;

			default:
				throw new Exception("错误的RESULT_TYPE" + rType);
			}
		} else if (boName.equals("CaseNumData")) {
			switch (rType) {
			case TYPE_XML:
				iBoListAssemler = new CaseNumDataSAXHandler(null);
				break;

			case TYPE_JSON:
				iBoListAssemler = null;
				break;

			default:
				throw new Exception("错误的RESULT_TYPE" + rType);
			}
		} else if (boName.equals("CaseStatInfoBO")) {
			switch (rType) {
			case TYPE_XML:
				iBoListAssemler = new CaseStatDataSAXHandler(null);
				break;

			case TYPE_JSON:
				iBoListAssemler = null;
				break;

			default:
				throw new Exception("错误的RESULT_TYPE" + rType);
			}
		} else if (boName.equals("HomeNewsBO")) {
			switch (rType) {
			case TYPE_XML:
				iBoListAssemler = new NewsBasicDataSAXHandler();
				break;

			case TYPE_JSON:
				iBoListAssemler = null;
				break;

			default:
				throw new Exception("错误的RESULT_TYPE" + rType);
			}
		} else if (boName.equals("UserBO")) {
			switch (rType) {
			case TYPE_XML:
				iBoListAssemler = new UserDataSAXHandler(null);
				break;

			case TYPE_JSON:
				iBoListAssemler = null;
				break;

			default:
				throw new Exception("错误的RESULT_TYPE" + rType);
			}
		} else if (boName.equals("CreditAddBO")) {
			switch (rType) {
			case TYPE_XML:
				iBoListAssemler = new CreditAddSAXHandler(null);
				break;

			case TYPE_JSON:
				iBoListAssemler = null;
				break;

			default:
				throw new Exception("错误的RESULT_TYPE" + rType);
			}
		} else if (boName.equals("CreditDelBO")) {
			switch (rType) {
			case TYPE_XML:
				iBoListAssemler = new CreditDelSAXHandler(null);
				break;

			case TYPE_JSON:
				iBoListAssemler = null;
				break;

			default:
				throw new Exception("错误的RESULT_TYPE" + rType);
			}
		} else if (boName.equals("CreditGuiZeBO")) {
			switch (rType) {
			case TYPE_XML:
				iBoListAssemler = new CreditGuiZeSAXHandler(null);
				break;

			case TYPE_JSON:
				iBoListAssemler = null;
				break;

			default:
				throw new Exception("错误的RESULT_TYPE" + rType);
			}
		
		}else if (boName.equals("UpdateItemBO")) {
			switch (rType) {
			case TYPE_XML:
				iBoListAssemler = new UpdateItemSAXHandler();
				break;

			case TYPE_JSON:
				iBoListAssemler = null;
				break;

			default:
				throw new Exception("错误的RESULT_TYPE" + rType);
			}
		} else if (boName.equals("LoginPelrara")) {
			switch (rType) {
			case TYPE_XML:
				iBoListAssemler = new LoginPelraraSAXHandler();
				break;

			case TYPE_JSON:
				iBoListAssemler = null;
				break;

			default:
				throw new Exception("错误的RESULT_TYPE" + rType);
			}
		} else if (boName.equals("PublicLogin")) {
			switch (rType) {
			case TYPE_XML:
				iBoListAssemler = new PublicLoginSAXHandler();
				break;

			case TYPE_JSON:
				iBoListAssemler = null;
				break;

			default:
				throw new Exception("错误的RESULT_TYPE" + rType);
			}
		} else if (boName.equals("CityConfig")) {
			switch (rType) {
			case TYPE_XML:
				iBoListAssemler = new CityConfigSAXHandler();
				break;

			case TYPE_JSON:
				iBoListAssemler = null;
				break;

			default:
				throw new Exception("错误的RESULT_TYPE" + rType);
			}
		}  else if (boName.equals("yourBoNameStr")) {
			// Returns null for any rType without entering a switch, so this name never throws for
			// a bad format.
			iBoListAssemler = null;
		} else if (boName.equals("getPublicSurveyList")) {
			switch (rType) {
			case TYPE_XML:
				// The survey handlers come from the survey package and are constructed with null,
				// like the report handlers above.
				iBoListAssemler = new SurveyListDataSAXHandler(null);
				break;
			case TYPE_JSON:
				iBoListAssemler = null;
				break;
			default:
				throw new Exception("错误的RESULT_TYPE" + rType);
			}
		}else if (boName.equals("getPublicSurveyInfo")) {
			switch (rType) {
			case TYPE_XML:
				iBoListAssemler = new SurveyInfoDataSAXHandler(null);
				break;
			case TYPE_JSON:
				iBoListAssemler = null;
				break;
			default:
				throw new Exception("错误的RESULT_TYPE" + rType);
			}
		}else if (boName.equals("getPublicSurveyResult")) {
			switch (rType) {
			case TYPE_XML:
				iBoListAssemler = new SurveyResultDataSAXHandler(null);
				break;
			case TYPE_JSON:
				iBoListAssemler = null;
				break;
			default:
				throw new Exception("错误的RESULT_TYPE" + rType);
			}
		}else if (boName.equals("lawDicTypeListData")) {
			switch (rType) {
			case TYPE_XML:
				iBoListAssemler = new LawDicTypeDataSAXHandler();
				break;

			case TYPE_JSON:
				iBoListAssemler = null;
				break;

			default:
				throw new Exception("错误的RESULT_TYPE" + rType);
			}
		}else if (boName.equals("lawDicItemListData")) {
			switch (rType) {
			case TYPE_XML:
				iBoListAssemler = new LawDicItemDataSAXHandler();
				break;

			case TYPE_JSON:
				iBoListAssemler = null;
				break;

			default:
				throw new Exception("错误的RESULT_TYPE" + rType);
			}
		}  else if (boName.equals("ContentConfig")) {
			switch (rType) {
			case TYPE_XML:
				iBoListAssemler = new ContentConfigSAXHandler();
				break;

			case TYPE_JSON:
				iBoListAssemler = null;
				break;

			default:
				throw new Exception("错误的RESULT_TYPE" + rType);
			}
		} else if (boName.equals("StringConfig")) {
			switch (rType) {
			case TYPE_XML:
				iBoListAssemler = new StringConfigSAXHandler();
				break;

			case TYPE_JSON:
				iBoListAssemler = null;
				break;

			default:
				throw new Exception("错误的RESULT_TYPE" + rType);
			}
		} else if (boName.equals("AdvertBO")) {
			switch (rType) {
			case TYPE_XML:
				// The no-argument constructor starts the handler with its own new empty advert
				// list.
				iBoListAssemler = new AdvertsBasicDataSAXHandler();
				break;

			case TYPE_JSON:
				iBoListAssemler = null;
				break;

			default:
				throw new Exception("错误的RESULT_TYPE" + rType);
			}
		} else {
			// Reached for any name not matched above; the message does not include the rejected
			// boName.
			throw new Exception("不合法的boName，未找到任何适合的 IBoListAssemler");
		}
		// Null for the TYPE_JSON branches that have no parser and for the name that returns null
		// directly.
		return iBoListAssemler;
	}
}
