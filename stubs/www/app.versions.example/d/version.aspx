{"versionname":"1.0","appname":"安信","versioncode":"1","des":"定位与家人圈|计划提醒"}
