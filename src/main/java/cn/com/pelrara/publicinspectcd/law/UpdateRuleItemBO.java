package cn.com.pelrara.publicinspectcd.law;

import cn.com.pelrara.publicinspectcd.update.UpdateItemBO;

/**
 * @ClassName UpdateRuleItemBO
 * @Description 法律法规（规则）更新项，与UpdateItemBO同形
 */
public class UpdateRuleItemBO extends UpdateItemBO
{
}
